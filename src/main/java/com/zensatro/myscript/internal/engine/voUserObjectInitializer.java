/*
 * Native structure with two raw pointer-sized fields, userParam and onDestroy, each read and
 * written as a plain long.
 */
package com.zensatro.myscript.internal.engine;

public class voUserObjectInitializer
  extends Structure
{
  public final Structure.OpaquePointer userParam = new Structure.OpaquePointer();
  public final Structure.OpaquePointer onDestroy = new Structure.OpaquePointer();
}
