/*
 * Runs the system ping command against a host and returns its standard output as one string. A
 * PingTarget pulls an address out of parentheses when present, and runPing builds the command from
 * the instance's fixed echo count. Failures are printed and yield whatever output had been
 * gathered, often an empty string.
 */
package com.dw.btime.util.ping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LDNetPing {
    //Ping 的次数
    private final int count;

    public LDNetPing(int count) {
        this.count = count;
    }

    private String runPing(PingTarget target, boolean forceLargePg) {
        Process p = null;
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        // -s sets the payload size, so forceLargePg sends 8185-byte packets, and -c makes ping
        // stop after count echoes.
        String pingHead = forceLargePg ? "ping -s 8185 -c  " : "ping -c ";
        try {
            p = Runtime.getRuntime().exec(pingHead + count + " " + target.getHost());
            // Blocks until ping exits, so the output below is read only after every echo has
            // finished.
            p.waitFor();
            reader = new BufferedReader(new InputStreamReader(p
                    .getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the result is one continuous string.
                stringBuilder.append(line);
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (p != null) {
                    // Destroying the process in finally covers the paths where waitFor or reading
                    // failed.
                    p.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * @param target    ping 的目标(IP 或者是域名都可以)
     */
    public String exec(String target, boolean forceLargePg) {
        // The host may be a plain IP, a domain, or a name followed by an address in parentheses.
        PingTarget ptarget = new PingTarget(target);
        return runPing(ptarget, forceLargePg);
    }

    class PingTarget {
        private String host;

        public String getHost() {
            return host;
        }

        public PingTarget(String host) {
            this.host = host;
            //从 host.example(203.0.113.4) 形式中取出括号内的 ip 地址 203.0.113.4
            Pattern pattern = Pattern.compile("(?<=\\().*?(?=\\))");
            Matcher matcher = pattern.matcher(host);
            if (matcher.find())
                this.host = matcher.group();
        }
    }
}
