package com.talririo.live2dviewerex.entity;

/**
 * Model entries of Unity's resource data, and the editable values of a loaded model.
 */
public class ModelData {
    public static class LPKData {
        public String file;
        public String name;

        @Override
        public String toString() {
            return name != null ? name : file;
        }
    }

    public static class CharEditData {
        public String name;
    }

    /** One part, parameter or artmesh of the current model. */
    public static class OptData {
        public String name;
        public String text;
        public float value;
        public float minValue;
        public float maxValue;
        public KeyValue[] keyValues;
    }

    public static class KeyValue {
        public String key;
        public float value;
    }
}
