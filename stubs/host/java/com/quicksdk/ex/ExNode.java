/* Stand-in for the host framework's error stages. */
package com.quicksdk.ex;

public enum ExNode {
    INIT,
    EXIT
}
