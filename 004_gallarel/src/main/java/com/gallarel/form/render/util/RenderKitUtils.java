package com.gallarel.form.render.util;

/**
 * Helpers of the form renderers (P4, being written).
 */
public class RenderKitUtils {
}
