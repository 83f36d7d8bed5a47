/*
 * Holds the permission name string used for cloud-to-device messaging.
 */
package brinoria.samayalkurippu;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="brinoria.samayalkurippu.permission.C2D_MESSAGE";
  }
}
