package com.talririo.live2dviewerex;

public class AppDefine {
    /** Background image types, shown as thumbnails in the file picker's grid. */
    public static final String[] TYPE_BG = {".png", ".jpg", ".jpeg"};

    /** Name of a workshop item type: 1 Live2D, 2 Spine, 3 video. */
    public static int GetTypeStringId(int type) {
        switch (type) {
            case 1:
                return R.string.text_live2d;
            case 2:
                return R.string.text_spine;
            case 3:
                return R.string.text_video;
            default:
                return R.string.text_all;
        }
    }
}
