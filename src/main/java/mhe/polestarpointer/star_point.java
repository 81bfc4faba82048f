/*
 * Carries the azimuth and altitude, in degrees, that calcGreenwich.getHoui returns.
 */
package mhe.polestarpointer;

// 天体の地平座標
public class star_point {
    double houi;
    double koudo;
}
