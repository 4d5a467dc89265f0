/*
 * Stand-in for javax.microedition.m3g.Fog (JSR-184, M3G), which no Maven registry serves.
 * Only the type: the game calls Appearance.setFog(null) and never makes a Fog.
 */
package javax.microedition.m3g;

public class Fog extends Object3D {
}
