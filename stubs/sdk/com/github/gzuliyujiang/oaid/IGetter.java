// Stand-in for the device id service (com.github.gzuliyujiang.oaid), which no registry serves: the id is the Android id.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
