/*
 * Image filter that halves the opacity of every pixel while keeping its color.
 */
package com.elrorio.ftpapplet;

import java.awt.image.RGBImageFilter;

class SemiTransparentFilter extends RGBImageFilter
{
    final AutoScrollPanel source;
    
    public SemiTransparentFilter(AutoScrollPanel p_source)
    {
        super();
        source = p_source;
        canFilterIndexColorModel = true;
    }

    /**
     * Keeps the low 24 RGB bits and forces alpha to 0x80, so 0xFF336699 becomes 0x80336699. The
     * position is ignored, which is why index color models can be filtered too.
     */
    @Override
    public int filterRGB(int p_x, int p_y, int p_rgb)
    {
        return 0x80000000 | p_rgb & 0xffffff;
    }
}
