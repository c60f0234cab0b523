// Stand-in for the CrazyShadow library, which no registry serves: action(View) gives the view the
// plainest drawn shadow, a rounded GradientDrawable background plus an elevation from the radius.
package com.hitomi.cslibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class CrazyShadow {
    private final Builder builder;

    private CrazyShadow(Builder builder) {
        this.builder = builder;
    }

    /** Draws the rounded background and lifts the view by the shadow radius. */
    private void make(View view) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(builder.corner);
        bg.setColor(builder.background);
        ViewCompat.setBackground(view, bg);
        ViewCompat.setElevation(view, builder.shadowRadius);
        if (builder.baseShadowColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int color = resolveColor(builder.context != null ? builder.context : view.getContext(), builder.baseShadowColor);
            view.setOutlineAmbientShadowColor(color);
            view.setOutlineSpotShadowColor(color);
        }
    }

    /** The callers pass a colour resource id; a value that is no resource is taken as the colour itself. */
    private static int resolveColor(Context context, int colorOrRes) {
        try {
            return ContextCompat.getColor(context, colorOrRes);
        } catch (Resources.NotFoundException e) {
            return colorOrRes;
        }
    }

    public static class Builder {
        Context context;
        String impl = "drawer";
        int direction;
        float shadowRadius;
        float corner;
        int background = 0xFFFFFFFF;
        int baseShadowColor;

        public Builder setContext(Context context) { this.context = context; return this; }

        public Builder setImpl(String impl) { this.impl = impl; return this; }

        public Builder setDirection(int direction) { this.direction = direction; return this; }

        public Builder setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; return this; }

        public Builder setCorner(float corner) { this.corner = corner; return this; }

        public Builder setBackground(int background) { this.background = background; return this; }

        public Builder setBaseShadowColor(int baseShadowColor) { this.baseShadowColor = baseShadowColor; return this; }

        public CrazyShadow action(View view) {
            CrazyShadow shadow = new CrazyShadow(this);
            shadow.make(view);
            return shadow;
        }
    }
}
