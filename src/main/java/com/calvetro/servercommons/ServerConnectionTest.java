/*
 * Empty class with no fields or methods, so nothing in it runs.
 */
package com.calvetro.servercommons;

public class ServerConnectionTest {

}
