/*
 * Runs Material Components helpers under Robolectric with legacy graphics, so canvas calls are
 * recorded and can be inspected afterwards. Each test builds one widget or helper in a Light
 * Material theme context and checks a geometric or state result: edge paths are captured by a
 * PathBuilder subclass, circle draws through the shadow canvas, and animation listeners are driven
 * by setting a linear animator's fraction by hand. Private fields are read back with
 * MaterialAccess where no getter exists.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarAnimatorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MaterialFragmentsTest {

    /**
     * Material widgets need a Material theme on the context, otherwise inflating their attributes
     * fails.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light);

    @Test
    public void childrenAlphaPropertySetsAndReadsChildAlpha() {
        LinearLayout group = new LinearLayout(context);
        group.addView(new View(context));
        group.addView(new View(context));
        // With every child at the default alpha, the property reads 1.
        assertEquals(1f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);
        ChildrenAlphaProperty.CHILDREN_ALPHA.set(group, 0.25f);
        assertEquals(0.25f, group.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.25f, group.getChildAt(1).getAlpha(), 0f);
        // After set, every child holds the same value, so reading it back gives 0.25 again.
        assertEquals(0.25f, ChildrenAlphaProperty.CHILDREN_ALPHA.get(group), 0f);
    }

    /** Records the edge path's steps. */
    static class RecordingPath extends PathBuilder {
        /**
         * Each recorded step is also passed to super, so the built path stays complete and only
         * observation is added.
         */
        final List<float[]> lines = new ArrayList<>();
        final List<float[]> arcs = new ArrayList<>();

        @Override
        public void lineTo(float x, float y) {
            lines.add(new float[]{x, y});
            super.lineTo(x, y);
        }

        @Override
        public void arcTo(float l, float t, float r, float b, float start, float sweep) {
            arcs.add(new float[]{l, t, r, b, start, sweep});
            super.arcTo(l, t, r, b, start, sweep);
        }
    }

    @Test
    public void cradleEdgeCutsAroundTheFabAndPlainEdgeIsOneLine() {
        // FAB diameter 56, margin 4, corner radius 2, no vertical offset, FAB centred at 100 of 200.
        CradleEdgeTreatment cradle = new CradleEdgeTreatment(4, 2, 0);
        cradle.fabDiameter = 56;
        RecordingPath path = new RecordingPath();
        cradle.getEdgePath(200, 100, 1f, path);
        assertEquals(2, path.lines.size());
        // The cradle radius is 56 / 2 + 4 = 32; the corner arc of radius 2 sits 2 off the edge and
        // touches the cradle, so its centre lies 32 + 2 = 34 from the FAB centre, and sqrt(34² −
        // 2²) ≈ 33.94 places the first line's end near 66.06.
        float arcX = (float) Math.sqrt(34 * 34 - 2 * 2);
        assertEquals(100 - arcX, path.lines.get(0)[0], 0.01f);
        assertEquals(200, path.lines.get(1)[0], 0f);
        assertEquals(3, path.arcs.size());
        // The cradle circle (radius 32) is centred on the edge, so it cuts 32 deep.
        float[] cradleArc = path.arcs.get(1);
        // The cradle arc's left is 100 − 32 = 68 and its bottom 32, and a sweep below −170° is
        // close to a half turn in the negative direction.
        assertEquals(68, cradleArc[0], 0.01f);
        assertEquals(32, cradleArc[3], 0.01f);
        assertTrue(cradleArc[5] < -170);

        RecordingPath plain = new RecordingPath();
        // The path needs a start point before the edge appends its line.
        plain.moveTo(0, 0);
        new EdgeTreatment().getEdgePath(200, 0, 1f, plain);
        // The base edge treatment is a single straight line to the full length of 200.
        assertEquals(1, plain.lines.size());
        assertEquals(200, plain.lines.get(0)[0], 0f);
    }

    @Test
    public void circleIconDrawsColourOverCheckerboardWithRing() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        new CircleIconDrawable(0x800000FF).draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // Three circles in order: a checkerboard shader behind, the colour with its alpha on top
        // so the board shows through, then the ring.
        assertEquals(3, shadow.getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent board = shadow.getDrawnCircle(0);
        ShadowCanvas.CirclePaintHistoryEvent fill = shadow.getDrawnCircle(1);
        ShadowCanvas.CirclePaintHistoryEvent ring = shadow.getDrawnCircle(2);
        assertNotNull(board.paint.getShader());
        assertEquals(42, board.radius, 0f);
        assertEquals(0x800000FF, fill.paint.getColor());
        assertEquals(42, fill.radius, 0f);
        assertEquals(Color.WHITE, ring.paint.getColor());
        assertEquals(Paint.Style.STROKE, ring.paint.getStyle());
        assertEquals(4, ring.paint.getStrokeWidth(), 0f);
        // The ring's 4-wide stroke is centred on radius 44, so it covers 42 to 46 and starts
        // exactly at the fill's edge.
        assertEquals(44, ring.radius, 0f);
    }

    @Test
    public void chipOutlineFollowsTheChipShape() {
        Chip chip = new Chip(context);
        // The outline is taken from the chip drawable's bounds, so those are set directly instead
        // of laying out the chip.
        chip.getChipDrawable().setBounds(0, 0, 200, 32);
        Outline outline = new Outline();
        new ChipOutlineProvider(chip).getOutline(chip, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 200, 32), rect);
        // Only a positive radius is checked, since the corner radius comes from the theme's shape.
        assertTrue(outline.getRadius() > 0);
    }

    @Test
    public void revealCardViewKeepsItsRevealState() {
        RevealCardView card = new RevealCardView(context);
        card.layout(0, 0, 200, 200);
        // The cache is prepared only after layout has given the card a 200 × 200 size.
        card.prepareRevealCache();
        card.setRevealInfo(new RevealWidget.RevealState(10, 20, 30));
        RevealWidget.RevealState info = card.getRevealInfo();
        assertEquals(10, info.centerX, 0f);
        assertEquals(20, info.centerY, 0f);
        assertEquals(30, info.radius, 0f);
        card.setCircularRevealScrimColor(Color.RED);
        assertEquals(Color.RED, card.getCircularRevealScrimColor());
        ColorDrawable overlay = new ColorDrawable(Color.BLUE);
        card.setCircularRevealOverlayDrawable(overlay);
        assertEquals(overlay, card.getCircularRevealOverlayDrawable());
        card.releaseRevealCache();
        card.setRevealInfo(null);
        // Passing null clears the reveal state, so the getter returns null too.
        assertNull(card.getRevealInfo());
    }

    @Test
    public void datePickerFullscreenFollowsTheTheme() {
        // The plain Light theme is not fullscreen; only the fullscreen calendar overlay turns it
        // on.
        assertEquals(false, MaterialDatePicker.isFullscreen(context));
        Context fullscreen = new ContextThemeWrapper(context, R.style.ThemeOverlay_MaterialComponents_MaterialCalendar_Fullscreen);
        assertEquals(true, MaterialDatePicker.isFullscreen(fullscreen));
    }

    @Test
    public void widgetAnimationListenersDoTheirSteps() {
        List<Float> offsets = new ArrayList<>();
        ValueAnimator offset = ValueAnimator.ofFloat(0f, -50f);
        offset.setInterpolator(new LinearInterpolator());
        offset.addUpdateListener(new AppBarOffsetUpdateListener(new AppBarLayout(context), offsets::add));
        // With a linear interpolator from 0 to −50, fraction 0.5 gives −25, which the listener
        // passes on to the consumer.
        offset.setCurrentFraction(0.5f);
        assertEquals(-25f, offsets.get(offsets.size() - 1), 0.001f);

        BottomAppBar bar = new BottomAppBar(context);
        ActionMenuView menu = new ActionMenuView(context);
        menu.layout(150, 0, 200, 50);
        BottomAppBarEndListener cancelled = new BottomAppBarEndListener(bar, menu, BottomAppBar.FAB_ALIGNMENT_MODE_END, true);
        // A cancel before the end leaves the menu where it was, at translation 0.
        cancelled.onAnimationCancel(null);
        cancelled.onAnimationEnd(null);
        assertEquals(0f, menu.getTranslationX(), 0f);
        new BottomAppBarEndListener(bar, menu, BottomAppBar.FAB_ALIGNMENT_MODE_END, true).onAnimationEnd(null);
        // A listener that is not cancelled moves the menu by −150, the negative of its left edge
        // of 150.
        assertEquals(-150f, menu.getTranslationX(), 0f);

        // The shape appearance attribute makes the behavior create its MaterialShapeDrawable,
        // which the listener updates.
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shapeAppearance, "@style/ShapeAppearance.MaterialComponents.LargeComponent").build());
        ValueAnimator sheet = ValueAnimator.ofFloat(0f, 1f);
        sheet.setInterpolator(new LinearInterpolator());
        sheet.addUpdateListener(new BottomSheetAnimationListener(behavior));
        sheet.setCurrentFraction(0.4f);
        MaterialShapeDrawable shape = (MaterialShapeDrawable) MaterialAccess.get(behavior, BottomSheetBehavior.class, "materialShapeDrawable");
        // The sheet's shape interpolation follows the animated value, 0.4 at fraction 0.4.
        assertEquals(0.4f, shape.getInterpolation(), 0.001f);

        FrameLayout parent = new FrameLayout(context);
        Snackbar snackbar = Snackbar.make(parent, "Saved", Snackbar.LENGTH_SHORT);
        List<Integer> events = new ArrayList<>();
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                events.add(event);
            }
        });
        // Ending the animation dismisses the snackbar with the event the listener was given, and
        // the callback receives exactly that one event.
        new SnackbarAnimatorListener(snackbar, Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE).onAnimationEnd(null);
        assertEquals(List.of(Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE), events);
    }
}
