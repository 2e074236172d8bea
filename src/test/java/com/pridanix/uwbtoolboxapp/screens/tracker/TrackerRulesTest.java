/*
 * Checks the tracker's helpers under Robolectric. It covers radar scale switching by one level per
 * call with a 20 cm margin, the mapping of a distance and angle to radar pixels, distance and
 * angle text, colour handout and reuse, and the list-diff rules for tracked tags.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import android.graphics.Color;

import com.pridanix.uwbtoolboxapp.model.Position;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarHelper;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarPoint;
import com.pridanix.uwbtoolboxapp.screens.tracker.radarview.RadarScaleSeekbar;
import com.pridanix.uwbtoolboxapp.support.ColorPicker;
import com.pridanix.uwbtoolboxapp.support.PositionFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the tracker's grid and radar rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerRulesTest {

    @Test
    public void radarScaleStepsOneLevelWithTwentyCentimetresOfHysteresis() {
        RadarScaleSeekbar seekbar = new RadarScaleSeekbar(RuntimeEnvironment.getApplication());
        // Max 2 gives three levels, and the returned scales show them as 500, 1000 and 3000 for
        // progress 0, 1 and 2.
        seekbar.setMax(2);
        seekbar.setProgress(1);

        // At 1000 the drop to 500 needs a distance of at most 500 - 20 = 480, so 481 stays and 480
        // drops. At 500 the rise needs 500 + 20 = 520, so 519 stays. A jump to 3000 still moves
        // only one level.
        assertEquals(1000, seekbar.adjustScale(1000, 481));
        assertEquals(500, seekbar.adjustScale(1000, 480));
        assertEquals(0, seekbar.getProgress());
        assertEquals(500, seekbar.adjustScale(500, 519));
        assertEquals(1000, seekbar.adjustScale(500, 3000));
        // At 1000, a distance of 1020 = 1000 + 20 rises to 3000. At 3000, 981 stays because the
        // drop to 1000 needs 980 or less, and 0 drops only one level.
        assertEquals(3000, seekbar.adjustScale(1000, 1020));
        assertEquals(2, seekbar.getProgress());
        assertEquals(3000, seekbar.adjustScale(3000, 981));
        assertEquals(1000, seekbar.adjustScale(3000, 0));
        assertEquals(1, seekbar.getProgress());
    }

    @Test
    public void radarHelperPlacesPointsAroundTheCentreWithZeroDegreesUp() {
        RadarHelper helper = new RadarHelper();
        // An image size of 1000 puts the centre at 500 px. A point 200 cm away at 0° lands 81 px
        // above it with factor 1.0 and 162 px above it with 2.0, so the offset grows linearly with
        // the second argument.
        helper.setImageSize(1000);
        RadarPoint ahead = new RadarPoint(new Position(200, 0), Color.RED);
        assertEquals(500f, helper.getCoordinateX(ahead, 1.0), 0.001);
        assertEquals(419f, helper.getCoordinateY(ahead, 1.0), 0.001);
        assertEquals(338f, helper.getCoordinateY(ahead, 2.0), 0.001);

        // At 90° the offset runs right along x while y stays at the centre; 100 cm gives 41 px,
        // about half of the 81 px for 200 cm.
        RadarPoint right = new RadarPoint(new Position(100, 90), Color.RED);
        assertEquals(541f, helper.getCoordinateX(right, 1.0), 0.001);
        assertEquals(500f, helper.getCoordinateY(right, 1.0), 0.001);
    }

    @Test
    public void positionFormatShowsCentimetresBelowOneMetre() {
        // Below 100 cm the distance prints as whole centimetres, and from 100 cm as metres with
        // one decimal. A null position yields an empty string for both formats.
        assertEquals("99 cm", PositionFormat.getDistanceFormat(new Position(99, 0)));
        assertEquals("1.0 m", PositionFormat.getDistanceFormat(new Position(100, 0)));
        assertEquals("2.5 m", PositionFormat.getDistanceFormat(new Position(250, 0)));
        assertEquals("-30\u00B0", PositionFormat.getAngleFormat(new Position(0, -30)));
        assertEquals("", PositionFormat.getDistanceFormat(null));
        assertEquals("", PositionFormat.getAngleFormat(null));
    }

    @Test
    public void colorPickerHandsOutFreedColoursAgain() {
        // Colours come out in a fixed order, and a released colour is handed out again before any
        // unused one. After eight picks with none released, the picker returns black. reset
        // restores the starting order.
        ColorPicker picker = new ColorPicker();
        assertEquals(Color.RED, picker.pickColor());
        assertEquals(Color.GREEN, picker.pickColor());
        assertEquals(Color.BLUE, picker.pickColor());
        picker.releaseColor(Color.GREEN);
        assertEquals(Color.GREEN, picker.pickColor());
        assertEquals(Color.YELLOW, picker.pickColor());
        for (int i = 0; i < 4; i++) {
            picker.pickColor();
        }
        assertEquals("all taken: black, shared", Color.BLACK, picker.pickColor());
        picker.reset();
        assertEquals(Color.RED, picker.pickColor());
    }

    @Test
    public void tagsDiffComparesNameMacAndPosition() {
        TrackedTag unranged = new TrackedTag("A", "01", Color.RED);
        TrackedTag ranged = new TrackedTag("A", "01", Color.BLUE);
        ranged.updatePosition(new Position(100, 10));
        TrackedTag sameSpot = new TrackedTag("A", "01", Color.RED);
        sameSpot.updatePosition(new Position(100, 10));
        TrackedTag moved = new TrackedTag("A", "01", Color.RED);
        moved.updatePosition(new Position(100, 11));
        TrackedTag other = new TrackedTag("A", "02", Color.RED);

        // The old list is unranged, ranged, ranged, ranged, and the new list is a green copy,
        // unranged, sameSpot, moved, other. Pair (0,0) shows that colour is ignored, (1,1) that a
        // position against none differs, and (2,2) that equal positions match despite different
        // colours. Pair (3,3), ranged against moved, one degree apart, is not the same item. Pair
        // (3,4), ranged against a different MAC, differs in contents.
        TagsListDiffUtilCallback diff = new TagsListDiffUtilCallback(
                List.of(unranged, ranged, ranged, ranged),
                List.of(new TrackedTag("A", "01", Color.GREEN), unranged, sameSpot, moved, other));
        assertTrue(diff.areContentsTheSame(0, 0));
        assertFalse(diff.areContentsTheSame(1, 1));
        assertTrue(diff.areContentsTheSame(2, 2));
        assertFalse(diff.areItemsTheSame(3, 3));
        assertFalse(diff.areContentsTheSame(3, 4));
    }
}
