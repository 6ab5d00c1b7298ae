package com.synorix.interchange;

/**
 * Helper class to resolve environment variables within the windows environment through a native library.
 */
public class WindowsEnvironmentHelper
{
  static
  {
    System.loadLibrary("../lib/environment");
  }
  
  /**
   * Resolves the value of the specified environment variable
   *
   * @param variable The name of the variable to resolve
   * @return The value of the variable
   */
  public static native String getEnvironmentVariable(String variable);
  
  
  public static void main(String[] args)
  {
    System.out.println(getEnvironmentVariable(args[0]));
  }
  
}
