// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: init succeeds, every ad request answers "no ad".
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
