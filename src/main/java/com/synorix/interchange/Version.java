package com.synorix.interchange;

/**
 * Version information of the Interchange library.
 */
public class Version
{
  /**
   * The major revision of the library.
   */
  public final static int major = 1;
  
  /**
   * The minor revision of the library.
   */
  public final static int minor = 1;
  
  /**
   * The micro revision of the library.
   */
  public final static int micro = 0;
  
  
  /**
   * Returns a string representing the version.
   */
  public static String asString()
  {
    return "" + major + "." + minor + "." + micro;
  }
  
}
