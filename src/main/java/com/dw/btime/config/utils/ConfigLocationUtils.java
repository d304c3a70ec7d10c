/*
 * Converts place-name strings for display and converts coordinates between WGS84, GCJ02 and BD09,
 * and computes distances between two points. transLocation reads its keywords from Android
 * resources, so it needs a Context. The coordinate methods are pure static math. gps84_To_Gcj02
 * and transform compute the WGS84→GCJ02 offset through transformLat and transformLon, and
 * gcj02_To_Gps84 reverses it approximately. BD09 conversions go through GCJ02: gps84_To_bd09
 * chains into gcj02_To_Bd09, and bd09_To_gps84 chains bd09_To_Gcj02 into gcj02_To_Gps84.
 * outOfChina short-circuits the GCJ02 offset for points outside a lat/lng box.
 */
package com.dw.btime.config.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.config.R;
import com.dw.core.utils.LocationUtils;

public class ConfigLocationUtils extends LocationUtils {
    public static double pi = 3.14159265358979324;//圆周率
    // 克拉索斯基椭球参数长半轴a
    public static double a = 6378245.0;
    // 克拉索斯基椭球参数第一偏心率平方
    public static double ee = 0.00669342162296594323;

    /**
     * Used only inside the sine and cosine perturbation terms of gcj02_To_Bd09 and bd09_To_Gcj02.
     * Both methods must share the same value so that each stays a near-inverse of the other.
     */
    public static double x_pi = 52.35987755982988;


    /**
     * 定位名称的转换：
     * special_location 中的特殊地区只保留地区名；
     * 以 国外 开头的去掉 国外（同时含有 其他 或 无限制 时只保留 国外）；
     * 以 无限制 结尾的去掉 无限制。
     */
    public static String transLocation( String localtion, Context context ) {
        // Null and empty input are returned unchanged before any resource is read, so callers may
        // pass an unset location.
        if( TextUtils.isEmpty( localtion ) ) {
            return localtion;
        }

        String[] special_location = context.getResources().getStringArray( R.array.special_location );
        String special_location_no_limit = context.getResources().getString(R.string.special_location_no_limit);    //无限制
        String special_location_outside = context.getResources().getString( R.string.special_location_outside );    //国外
        String special_location_other = context.getResources().getString( R.string.special_location_other );        //其他

        // The special_location array must hold at least seven entries. A shorter array makes these
        // lookups throw ArrayIndexOutOfBoundsException.
        String special_beijing = special_location[ 0 ];
        String special_shanghai = special_location[ 1 ];
        String special_tianjin = special_location[ 2 ];
        String special_chongqing = special_location[ 3 ];
        String special_xianggang = special_location[ 4 ];
        String special_macao = special_location[ 5 ];
        String special_taiwan = special_location[ 6 ];


        // Checks run in a fixed order and the first matching prefix wins. A location that starts
        // with one of the seven special entries collapses to that entry alone, even if it also
        // contains the outside or no-limit keywords.
        if( localtion.startsWith( special_beijing ) ) {
            localtion = special_beijing;
        } else if( localtion.startsWith( special_shanghai ) ) {
            localtion = special_shanghai;
        } else if( localtion.startsWith( special_tianjin ) ) {
            localtion = special_tianjin;
        } else if( localtion.startsWith( special_chongqing ) ) {
            localtion = special_chongqing;
        } else if( localtion.startsWith( special_xianggang ) ) {
            localtion = special_xianggang;
        } else if( localtion.startsWith( special_macao ) ) {
            localtion = special_macao;
        } else if( localtion.startsWith( special_taiwan ) ) {
            localtion = special_taiwan;
        } else if( localtion.startsWith( special_location_outside ) ) {
            if( localtion.contains( special_location_other ) || localtion.contains( special_location_no_limit ) ) {
                localtion = special_location_outside;
            } else {
                // String.replace removes every occurrence of the keyword, not just the leading
                // one, and can leave an empty string.
                localtion = localtion.replace( special_location_outside , "" );
            }
        } else if( localtion.endsWith( special_location_no_limit )  ) {
            // As above, every occurrence of the no-limit keyword is removed, not only the trailing
            // one.
            localtion = localtion.replace( special_location_no_limit , "" );
        }

        // Surrounding whitespace left by the removals is trimmed. An empty result is returned
        // as-is.
        if( !TextUtils.isEmpty( localtion ) ) {
            return localtion.trim();
        }

        return localtion;
    }

    /**
     * 根据两点间的经纬度坐标（double值），计算两点间的距离，单位为米
     *
     * @return 距离：单位为米
     */
    public static double getDistance( double lat1, double lng1, double lat2, double lng2 ) {
        double radLat1 = Math.toRadians( lat1 );
        double radLat2 = Math.toRadians( lat2 );
        double a = radLat1 - radLat2;
        double b = Math.toRadians( lng1 ) - Math.toRadians( lng2 );
        // Haversine formula for the central angle in radians, scaled by 6378137.0 to give metres.
        // The next step rounds to four decimals: 1234.56789 m → 12345678.9 → round → 12345679 →
        // 1234.5679.
        double s = 2 * Math.asin( Math.sqrt( Math.pow( Math.sin( a / 2 ), 2 ) +
                Math.cos( radLat1 ) * Math.cos( radLat2 ) * Math.pow( Math.sin( b / 2 ), 2 ) ) );
        // 乘以一万是为了保证四舍五入后小数点仍保留4位
        s = Math.round( s * 6378137.0 * 10000 ) / 10000.0;
        return s;
    }

    /**
     * 纬度转换
     */
    public static double transformLat( double lng, double lat ) {
        // Expects inputs already offset by the caller (longitude − 105, latitude − 35). It returns
        // a raw latitude shift that transform and gps84_To_Gcj02 later scale into degrees.
        double lat1 = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt( Math.abs( lng ) );
        lat1 += (20.0 * Math.sin( 6.0 * lng * pi ) + 20.0 * Math.sin( 2.0 * lng * pi )) * 2.0 / 3.0;
        lat1 += (20.0 * Math.sin( lat * pi ) + 40.0 * Math.sin( lat / 3.0 * pi )) * 2.0 / 3.0;
        lat1 += (160.0 * Math.sin( lat / 12.0 * pi ) + 320 * Math.sin( lat * pi / 30.0 )) * 2.0 / 3.0;
        return lat1;
    }

    /**
     * 经度转换
     */
    public static double transformLon( double lng, double lat ) {
        // Longitude counterpart of transformLat, with the same offset inputs. Its sine terms
        // depend only on the longitude argument.
        double lng1 = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt( Math.abs( lng ) );
        lng1 += (20.0 * Math.sin( 6.0 * lng * pi ) + 20.0 * Math.sin( 2.0 * lng * pi )) * 2.0 / 3.0;
        lng1 += (20.0 * Math.sin( lng * pi ) + 40.0 * Math.sin( lng / 3.0 * pi )) * 2.0 / 3.0;
        lng1 += (150.0 * Math.sin( lng / 12.0 * pi ) + 300.0 * Math.sin( lng / 30.0 * pi )) * 2.0 / 3.0;
        return lng1;
    }

    /**
     * 经纬度转换工具类，将wgs84转换国测坐标系02
     *
     * @param wgLat 纬度
     * @param wgLon 经度
     */
    public static double[] transform( double wgLat, double wgLon ) {
        // Points outside the outOfChina box are returned unchanged as a new {lat, lon} array.
        if( outOfChina( wgLat, wgLon ) ) {
            return new double[]{ wgLat, wgLon };
        }
        double dLat = transformLat( wgLon - 105.0, wgLat - 35.0 );
        double dLon = transformLon( wgLon - 105.0, wgLat - 35.0 );
        double radLat = wgLat / 180.0 * pi;
        // magic is 1 − ee·sin²(lat). It is used to derive the ellipsoid's meridian and
        // prime-vertical radii at this latitude.
        double magic = Math.sin( radLat );
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt( magic );
        // The raw shifts are divided by the meridian radius (latitude) and the prime-vertical
        // radius times cos(lat) (longitude) to convert them into degrees, then added to the input.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos( radLat ) * pi);
        return new double[]{ wgLat + dLat, wgLon + dLon };
    }

    /**
     * 世界标准坐标系WGS84（84坐标） 转成中国标准坐标系GCJ02（02坐标）
     *
     * @param wgLat 纬度
     * @param wgLon 经度
     * @return 纬度、经度
     */
    public static double[] gps84_To_Gcj02( double wgLat, double wgLon ) {
        // Same computation as transform, step for step. Any change to one must be copied to the
        // other or the two conversions will drift apart.
        if( outOfChina( wgLat, wgLon ) ) {
            return new double[]{ wgLat, wgLon };
        }
        double dLat = transformLat( wgLon - 105.0, wgLat - 35.0 );
        double dLon = transformLon( wgLon - 105.0, wgLat - 35.0 );
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin( radLat );
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt( magic );
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos( radLat ) * pi);

        return new double[]{ wgLat + dLat, wgLon + dLon };
    }

    /**
     * 中国标准坐标系GCJ02（02坐标） 转成 世界标准坐标系WGS84（84坐标）
     *
     * @param gcjLat 纬度
     * @param gcjLon 经度
     * @return 纬度、经度
     */
    public static double[] gcj02_To_Gps84( double gcjLat, double gcjLon ) {
        // Inverts approximately by applying the forward offset at the GCJ02 point itself and
        // subtracting it: wgs ≈ 2·gcj − transform(gcj). This assumes the offset barely changes
        // over its own size. Outside the box, transform returns the input, so the result equals
        // the input.
        double[] xy = transform( gcjLat, gcjLon );
        double sLon = gcjLon * 2 - xy[ 1 ];
        double sLat = gcjLat * 2 - xy[ 0 ];
        BTLog.d( "BTLocationUtils", "gcj02_To_Gps84: lontitude : " + sLon + ", latitude : " + sLat );
        return new double[]{ sLat, sLon };
    }

    /**
     * 中国标准坐标系GCJ02（02坐标） 转成 百度标准坐标系BD09（百度坐标）
     *
     * @param gcjLat 中国标准坐标系GCJ02 02坐标纬度
     * @param gcjLon 中国标准坐标系GCJ02 02坐标经度
     * @return 纬度、经度
     */
    public static double[] gcj02_To_Bd09( double gcjLat, double gcjLon ) {
        // Converts the point to polar form and perturbs the radius and angle with small
        // sine/cosine terms. It then converts back and adds fixed offsets of 0.0065 to longitude
        // and 0.006 to latitude.
        double z = Math.sqrt( gcjLat * gcjLat + gcjLon * gcjLon ) + 0.00002 * Math.sin( gcjLat * x_pi );
        double theta = Math.atan2( gcjLat, gcjLon ) + 0.000003 * Math.cos( gcjLon * x_pi );
        double bdLon = z * Math.cos( theta ) + 0.0065;
        double bdLat = z * Math.sin( theta ) + 0.006;
        return new double[]{ bdLat, bdLon };
    }

    /**
     * 百度标准坐标系BD09（百度坐标）坐标 转成 中国标准坐标系GCJ02（02坐标）
     *
     * @param bdLat 百度标准坐标系BD09（百度坐标）坐标纬度
     * @param bdLon 百度标准坐标系BD09（百度坐标）坐标经度
     * @return 纬度、经度
     */
    public static double[] bd09_To_Gcj02( double bdLat, double bdLon ) {
        // Removes the fixed offsets first, then subtracts the same style of perturbation,
        // evaluated at the shifted point. This undoes gcj02_To_Bd09 approximately rather than
        // exactly.
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt( x * x + y * y ) - 0.00002 * Math.sin( y * x_pi );
        double theta = Math.atan2( y, x ) - 0.000003 * Math.cos( x * x_pi );
        double tempLat = z * Math.sin( theta );
        double tempLon = z * Math.cos( theta );
        return new double[]{ tempLat, tempLon };
    }

    /**
     * 世界标准坐标系WGS84（84坐标） 转成 百度标准坐标系BD09（百度坐标）
     *
     * @param wgLat 世界标准坐标系WGS84（84坐标）  纬度
     * @param wgLon 世界标准坐标系WGS84（84坐标） 经度
     * @return 纬度、经度
     */
    public static double[] gps84_To_bd09( double wgLat, double wgLon ) {
        // Goes through GCJ02, so points outside the outOfChina box only receive the BD09 step.
        double[] gcj = gps84_To_Gcj02( wgLat, wgLon );
        return gcj02_To_Bd09( gcj[ 0 ], gcj[ 1 ] );
    }

    /**
     * 百度标准坐标系BD09（百度坐标） 转成 世界标准坐标系WGS84（84坐标）
     *
     * @param bdLat 百度标准坐标系BD09 百度坐标系纬度
     * @param bdLon 百度标准坐标系BD09 百度坐标系经度
     * @return 纬度、经度
     */
    public static double[] bd09_To_gps84( double bdLat, double bdLon ) {
        // Chains BD09→GCJ02→WGS84. Each component is then passed through roundCoordinate before
        // the array is returned.
        double[] gcj = bd09_To_Gcj02( bdLat, bdLon );
        double[] map84 = gcj02_To_Gps84( gcj[ 0 ], gcj[ 1 ] );
        map84[ 0 ] = roundCoordinate( map84[ 0 ] );
        map84[ 1 ] = roundCoordinate( map84[ 1 ] );
        return map84;
    }


    private static double roundCoordinate(double coordinate){
        Double d = Double.valueOf(String.format("", coordinate));
        return d;
    }

    /**
     * Bounding box in degrees, with every bound exclusive of the inside region. For example, lat
     * 39.9 and lng 116.4 fall inside and return false, while lng 140.0 exceeds 137.8347 and
     * returns true.
     */
    public static boolean outOfChina(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }
}
