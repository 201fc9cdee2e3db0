/*
 * Checks the undo stack's history rules. Each saved edit state is pushed in order, and undo and
 * redo move a cursor over the pushed states. The type queries search backwards or forwards from
 * that cursor. Saving while redo states exist cuts them off and returns them. Replacing the last
 * state swaps it in place unless only the first state exists, and the first state can never be
 * undone.
 */
package com.ixneren.common.android.undo;

import static org.junit.Assert.*;

import com.ixneren.common.android.media.model.DrawingBrush;
import com.ixneren.common.android.media.model.DrawingStroke;
import com.ixneren.common.android.textrendering.TextSpec;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UndoStackTest {

	@Test
	public void undoAndRedoAcrossEachStateType() {
		UndoStack stack = new UndoStack();
		ImageState base = new ImageState("bmp1", "frame1");
		CropImageState crop = new CropImageState(base, 100, 50, 1, 2, 90);
		MixImageState mix = new MixImageState(crop, 80, 40, 3, 4, 0, 2);
		StickerImageState sticker = new StickerImageState(mix, "sticker:1", 10, 0, 5, 5, 1, 1, false);
		TextImageState text = new TextImageState(sticker, new TextSpec(), 20, 0, 1, 6, 6, 1);
		DrawingStroke stroke = new DrawingStroke(new DrawingBrush(), Arrays.asList(1f, 2f));
		DrawImageState draw = new DrawImageState(text, Arrays.asList(stroke));
		// The draw state holds its own copy of each stroke, not the caller's stroke object.
		assertNotSame(stroke, draw.getStrokes().get(0));
		for (UndoState s : Arrays.<UndoState>asList(base, crop, mix, sticker, text, draw)) {
			// An empty list means nothing was dropped, since no redo state exists yet.
			assertTrue(stack.saveState(s).isEmpty());
		}
		// Derived states take their bitmap and frame ids from the state they were built on, even
		// several links back.
		assertEquals("bmp1", text.getBitmapId());
		assertEquals("frame1", mix.getFrameId());
		assertEquals(80f, mix.getWidth(), 0f);
		assertEquals(50f, crop.getHeight(), 0f);

		// Undo returns the state that becomes current, the one before the last saved. A second
		// undo lands on sticker, leaving text and draw to redo.
		assertSame(text, stack.undo());
		assertSame(sticker, stack.undo());
		assertSame(crop, stack.getPreviousStateOfType(CropImageState.class));
		assertSame(text, stack.getNextStateOfType(TextImageState.class));
		// Results come nearest first, and both mix and crop count as size-change states.
		assertEquals(Arrays.asList(mix, crop), stack.getPreviousStatesOfType(SizeChangeImageState.class));
		assertSame(text, stack.redo());
		assertTrue(stack.hasRedo());

		// A save drops the redo states and hands them back.
		ImageState other = new ImageState("bmp2", "frame1");
		List<UndoState> dropped = stack.saveState(other);
		assertEquals(Arrays.<UndoState>asList(draw), dropped);
		assertFalse(stack.hasRedo());
		assertEquals(Arrays.<UndoState>asList(base, crop, mix, sticker, text, other), stack.getStates());
		assertNull(stack.getFirstStateOfType(DrawImageState.class));

		// With more than one state, replacing swaps out the last one, so index 5 now holds crop
		// instead of other.
		stack.replaceLastState(crop);
		assertSame(crop, stack.getState(5));
		assertTrue(stack.wasModified());
		assertEquals(6, stack.clear().size());
		assertFalse(stack.hasUndo());
		assertNull(stack.undo());
	}

	@Test
	public void firstStateCannotBeUndoneAndReplaceAppendsAfterIt() {
		UndoStack stack = new UndoStack();
		ImageState a = new ImageState("a", "f");
		stack.saveState(a);
		assertFalse(stack.hasUndo());
		assertNull(stack.undo());
		ImageState b = new ImageState("b", "f");
		stack.replaceLastState(b);
		assertEquals(Arrays.<UndoState>asList(a, b), stack.getStates());
	}
}
