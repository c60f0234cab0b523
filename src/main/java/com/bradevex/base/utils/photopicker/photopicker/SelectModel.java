package com.bradevex.base.utils.photopicker.photopicker;

/**
 * SINGLE returns one picture, MULTI up to the picker's maximum.
 */
public enum SelectModel {
    SINGLE, MULTI
}
