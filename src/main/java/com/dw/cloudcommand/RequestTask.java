/*
 * Runnable wrapper that runs one CallChain on a worker thread and reports its start and end to the
 * global HTTP log listeners. cancel sets a volatile flag that run checks once, before the chain
 * starts. A cancel seen in time skips the chain; one arriving after the chain has started does not
 * stop it here.
 */
package com.dw.cloudcommand;

import com.dw.cloudcommand.interceptors.CallChain;
import com.dw.cloudcommand.log.Logger;

public class RequestTask implements Runnable {

  private final CallChain callChain;
  private volatile boolean canceled;

  @SuppressWarnings("Duplicates")
  RequestTask(CallChain callChain) {
    this.callChain = callChain;
  }

  @Override
  public void run() {
    if (callChain == null) {
      return;
    }

    if (canceled) {
      Logger.logHttpLogTaskGenerated(HttpGlobalConfig.getInstance().getHttpLogListeners(), callChain.getRequest());
      return;
    }

    Logger.logHttpLogTaskChainStart(HttpGlobalConfig.getInstance().getHttpLogListeners(), callChain.getRequest());
    callChain.run();
    Logger.logHttpLogTaskChainEnd(HttpGlobalConfig.getInstance().getHttpLogListeners(), callChain.getRequest());
  }

  public int getRequestId() {
    if (callChain != null) {
      return callChain.getRequestId();
    }
    // 0 here, like null from getTaskName, stands for a missing chain.
    return 0;
  }

  public String getTaskName() {
    if (callChain != null) {
      return callChain.getTaskName();
    }
    return null;
  }

  public void cancel() {
    canceled = true;
  }
}
