/*
 * Pairs an effect's numeric id with its display name.
 */
package com.talririo.live2dviewerex.entity;

public class EffectData {
    public int id;
    public String name;
}
