/*
 * Declares an empty public class with no fields or methods.
 */
package com.brinovio.util;

public class DownLoadFile {

}
