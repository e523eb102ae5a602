/*
 * Empty marker type handed to the native driver's send and test calls.
 */
package cn.com.melrevik.cube.util;

public interface IDataSender
{
}
