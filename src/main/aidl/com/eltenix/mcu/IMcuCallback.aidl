package com.eltenix.mcu;

interface IMcuCallback {
    boolean OnMcuData(byte cmd, in byte[] data, int len, int mask);
}
