/*
 * Holds a vector shape as an ordered list of drawing commands, each a one-letter operation with
 * its float coordinates, built either by chained calls such as moveTo and lineTo or by parsing a
 * string of letters and numbers. serialize writes the same letter-then-numbers text back, getPath
 * replays the commands onto an Android Path, and translate and scale edit every command's
 * coordinates in place. The bounding rectangle is computed lazily and cached in boundingRect; each
 * call that adds a point or moves coordinates clears that cache so the next getBoundingRect
 * rebuilds it.
 */
package com.ixneren.common.android;

import android.graphics.Path;
import android.graphics.RectF;

import com.ixneren.common.math.Point2F;

import java.util.ArrayList;
import java.util.List;

public class GeneralPath {
    /**
     * One drawing step: operation is one of the OP_ letters, and coordinates holds its numbers in
     * the order the matching Path call takes them, x before y, with a circle's radius last.
     */
    static class Command {
	char operation;
	float[] coordinates;

	/**
	 * Sizes coordinates by operation so parse can fill them one slot at a time: two for move and
	 * line, six for cubic, four for quad, three for circle; close and any other letter leave
	 * coordinates null.
	 */
	private Command(char operation) {
	    this.operation = operation;

	    switch (operation) {
	    case OP_MOVE:
	    case OP_LINE:
		coordinates = new float[2];
		break;
	    case OP_CUBIC:
		coordinates = new float[6];
		break;
	    case OP_QUAD:
		coordinates = new float[4];
		break;
	    case OP_CIRCLE:
		coordinates = new float[3];
		break;
	    }
	}

	/**
	 * Copies the list into a new array; a null or empty list leaves coordinates null, which
	 * toString treats as a command with no numbers.
	 */
	private Command(char operation, List<Float> coords) {
	    this.operation = operation;
	    if (coords != null && coords.size() > 0) {
		this.coordinates = new float[coords.size()];
		for (int i = 0; i < coordinates.length; i++) {
		    coordinates[i] = coords.get(i);
		}
	    }
	}

	/**
	 * Copies the varargs into a fresh array, so later changes to a caller's array do not reach the
	 * command.
	 */
	private Command(char operation, float... coords) {
	    this.operation = operation;
	    this.coordinates = new float[coords.length];
	    for (int i = 0; i < coordinates.length; i++) {
		coordinates[i] = coords[i];
	    }
	}

	private void setCoordinate(int index, float value) {
	    coordinates[index] = value;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append(operation);
	    if (coordinates != null) {
		for (float c : coordinates) {
		    // Whole values print without a fraction, so 10.0 prints as 10 while 2.5 stays 2.5,
		    // keeping serialized text short.
		    int intC = (int) c;
		    sb.append(' ');
		    if (c == intC) {
			sb.append(intC);
		    } else {
			sb.append(c);
		    }
		}
	    }
	    return sb.toString();
	}

	void translate(float dx, float dy) {
	    switch (operation) {
	    case OP_MOVE:
	    case OP_LINE:
		coordinates[0] += dx;
		coordinates[1] += dy;
		break;
	    case OP_CUBIC:
		coordinates[0] += dx;
		coordinates[1] += dy;
		coordinates[2] += dx;
		coordinates[3] += dy;
		coordinates[4] += dx;
		coordinates[5] += dy;
		break;
	    case OP_QUAD:
		coordinates[0] += dx;
		coordinates[1] += dy;
		coordinates[2] += dx;
		coordinates[3] += dy;
		break;
	    case OP_CIRCLE:
		coordinates[0] += dx;
		coordinates[1] += dy;
		break;
	    }
	}

	void scale(float sx, float sy) {
	    switch (operation) {
	    case OP_MOVE:
	    case OP_LINE:
		coordinates[0] *= sx;
		coordinates[1] *= sy;
		break;
	    case OP_CUBIC:
		coordinates[0] *= sx;
		coordinates[1] *= sy;
		coordinates[2] *= sx;
		coordinates[3] *= sy;
		coordinates[4] *= sx;
		coordinates[5] *= sy;
		break;
	    case OP_QUAD:
		coordinates[0] *= sx;
		coordinates[1] *= sy;
		coordinates[2] *= sx;
		coordinates[3] *= sy;
		break;
	    // A circle's center scales like a point; its radius takes sx alone.
	    case OP_CIRCLE:
		coordinates[0] *= sx;
		coordinates[1] *= sy;
		coordinates[2] *= sx;
		break;
	    }
	}

	void appendToPath(Path p) {
	    switch (operation) {
	    case OP_MOVE:
		p.moveTo(coordinates[0], coordinates[1]);
		break;
	    case OP_LINE:
		p.lineTo(coordinates[0], coordinates[1]);
		break;
	    case OP_CUBIC:
		p.cubicTo(coordinates[0], coordinates[1], coordinates[2],
			coordinates[3], coordinates[4], coordinates[5]);
		break;
	    case OP_QUAD:
		p.quadTo(coordinates[0], coordinates[1], coordinates[2],
			coordinates[3]);
		break;
	    case OP_CIRCLE:
		p.addCircle(coordinates[0], coordinates[1], coordinates[2],
			Path.Direction.CW);
		break;
	    case OP_CLOSE:
		p.close();
		break;
	    }
	}

	/**
	 * Grows r to hold each stored point; curves add their control points as well as the end point,
	 * so the result encloses the control polygon rather than only the drawn curve. A circle adds
	 * the corners of its square, center minus and plus radius; close adds nothing.
	 */
	void adjustBoundingRect(RectF r) {
	    switch (operation) {
	    case OP_MOVE:
	    case OP_LINE:
		r.union(coordinates[0], coordinates[1]);
		break;
	    case OP_CUBIC:
		r.union(coordinates[0], coordinates[1]);
		r.union(coordinates[2], coordinates[3]);
		r.union(coordinates[4], coordinates[5]);
		break;
	    case OP_QUAD:
		r.union(coordinates[0], coordinates[1]);
		r.union(coordinates[2], coordinates[3]);
		break;
	    case OP_CIRCLE:
		r.union(coordinates[0] - coordinates[2], coordinates[1]
			- coordinates[2]);
		r.union(coordinates[0] + coordinates[2], coordinates[1]
			+ coordinates[2]);
		break;
	    }
	}
    }

    private static final char OP_CLOSE = 'Z';
    private static final char OP_MOVE = 'M';
    private static final char OP_LINE = 'L';
    private static final char OP_CIRCLE = 'O';
    private static final char OP_CUBIC = 'C';
    private static final char OP_QUAD = 'Q';
    private List<Command> commands = new ArrayList<GeneralPath.Command>();
    /**
     * Cache for getBoundingRect; null means it must be recomputed.
     */
    private RectF boundingRect = null;

    /**
     * Scans once: a letter ends any pending number and starts a new command sized by that letter;
     * digits, '-' and '.' start or extend a number; any other character ends the number and moves
     * to the next slot. For "M10,20 L30 40": M opens a two-slot command, the comma stores 10 in
     * slot 0, the space stores 20 in slot 1, L opens a new command, the space stores 30, and the
     * end of the string flushes 40 into slot 1.
     */
    public static GeneralPath parse(String path) {
	GeneralPath gp = new GeneralPath();
	Command lastCommand = null;
	int lastChunkStart = -1;
	int numChunks = 0;
	for (int i = 0; i < path.length(); i++) {
	    char c = path.charAt(i);
	    if (Character.isLetter(c)) {
		// A number touching the next letter, as in "L30 40Z", is stored here without advancing
		// numChunks, since the counter is reset for the new command anyway.
		if (lastChunkStart >= 0) {
		    lastCommand.setCoordinate(numChunks,
			    getFloatValue(path, lastChunkStart, i));
		}
		lastCommand = new Command(c);
		gp.commands.add(lastCommand);
		numChunks = 0;
		lastChunkStart = -1;
	    } else if ("-.0123456789".indexOf(c) >= 0) {
		if (lastChunkStart < 0) {
		    lastChunkStart = i;
		}
	    } else {
		if (lastChunkStart >= 0) {
		    lastCommand.setCoordinate(numChunks,
			    getFloatValue(path, lastChunkStart, i));
		    numChunks++;
		    lastChunkStart = -1;
		}
	    }
	}

	// Stores a number that runs to the end of the string, which the loop itself never closes.
	if (lastChunkStart >= 0) {
	    lastCommand.setCoordinate(numChunks,
		    getFloatValue(path, lastChunkStart, path.length()));
	}

	return gp;
    }

    /**
     * Turns a parse failure into an IllegalArgumentException naming the bad text, such as "1.2.3"
     * or a lone "-".
     */
    private static float getFloatValue(String path, int start, int end) {
	String value = path.substring(start, end);
	try {
	    return Float.parseFloat(value);
	} catch (NumberFormatException nfe) {
	    throw new IllegalArgumentException("Invalid value [" + value + "]");
	}
    }

    public GeneralPath reset() {
	commands.clear();
	boundingRect = null;
	return this;
    }

    public GeneralPath moveTo(float x, float y) {
	commands.add(new Command(OP_MOVE, x, y));
	boundingRect = null;
	return this;
    }

    public GeneralPath lineTo(float x, float y) {
	commands.add(new Command(OP_LINE, x, y));
	boundingRect = null;
	return this;
    }

    /**
     * boundingRect is left alone here: a close command adds no point, so the cached rectangle
     * stays correct.
     */
    public GeneralPath close() {
	commands.add(new Command(OP_CLOSE));
	return this;
    }

    public GeneralPath cubicTo(float cx1, float cy1, float cx2, float cy2,
	    float x, float y) {
	commands.add(new Command(OP_CUBIC, cx1, cy1, cx2, cy2, x, y));
	boundingRect = null;
	return this;
    }

    public GeneralPath quadTo(float cx, float cy, float x, float y) {
	commands.add(new Command(OP_QUAD, cx, cy, x, y));
	boundingRect = null;
	return this;
    }

    public GeneralPath addCircle(float x, float y, float radius) {
	commands.add(new Command(OP_CIRCLE, x, y, radius));
	boundingRect = null;
	return this;
    }

    /**
     * Joins each command's text with single spaces and trims the trailing one, giving text in the
     * form parse reads, e.g. "M 0 0 L 10 0 Z".
     */
    public String serialize() {
	StringBuilder sb = new StringBuilder();
	for (Command c : commands) {
	    sb.append(c.toString());
	    sb.append(' ');
	}
	return sb.toString().trim();
    }

    /**
     * Returns the cached object itself, so changes a caller makes to it persist until the next
     * edit clears the cache. A rebuild starts from an empty rectangle at (0,0), so the result
     * always includes the origin.
     */
    public RectF getBoundingRect() {
	if (boundingRect != null) {
	    return boundingRect;
	}

	boundingRect = new RectF(0, 0, 0, 0);
	for (Command c : commands) {
	    c.adjustBoundingRect(boundingRect);
	}

	return boundingRect;
    }

    /**
     * Shifts every point; a circle moves its center and keeps its radius.
     */
    public GeneralPath translate(float dx, float dy) {
	for (Command c : commands) {
	    c.translate(dx, dy);
	}
	boundingRect = null;
	return this;
    }

    public GeneralPath scale(float s) {
	return scale(s, s);
    }

    public GeneralPath scale(float sx, float sy) {
	for (Command c : commands) {
	    c.scale(sx, sy);
	}
	boundingRect = null;
	return this;
    }

    public Path getPath() {
	Path path = new Path();

	for (Command c : commands) {
	    c.appendToPath(path);
	}
	return path;
    }

    /**
     * Collects on-curve points: the point of a move or line, the end point of a cubic or quad with
     * control points skipped, and for a circle its top, bottom, left and right extremes; close
     * adds none.
     */
    public List<Point2F> getKeyPoints() {
	List<Point2F> r = new ArrayList<Point2F>();
	for (Command c : commands) {
	    switch (c.operation) {
	    case OP_MOVE:
	    case OP_LINE:
		r.add(new Point2F(c.coordinates[0], c.coordinates[1]));
		break;
	    case OP_CUBIC:
		r.add(new Point2F(c.coordinates[4], c.coordinates[5]));
		break;
	    case OP_QUAD:
		r.add(new Point2F(c.coordinates[2], c.coordinates[3]));
		break;
	    case OP_CIRCLE:
		float cx = c.coordinates[0];
		float cy = c.coordinates[1];
		float radius = c.coordinates[2];
		r.add(new Point2F(cx, cy - radius));
		r.add(new Point2F(cx, cy + radius));

		r.add(new Point2F(cx - radius, cy));
		r.add(new Point2F(cx + radius, cy));
		break;
	    case OP_CLOSE:
		break;
	    }
	}

	return r;
    }

    /**
     * True only for exactly move, three lines and close whose edges alternate horizontal and
     * vertical, starting horizontal; M 0 0 L 10 0 L 10 5 L 0 5 Z passes, but the same box traced
     * from a vertical first edge does not.
     */
    public boolean isSimpleRect() {
	if (commands.size() != 5) {
	    return false;
	}

	Command c0 = commands.get(0);
	Command c1 = commands.get(1);
	Command c2 = commands.get(2);
	Command c3 = commands.get(3);
	Command c4 = commands.get(4);
	boolean match0 = c0.operation == OP_MOVE && c1.operation == OP_LINE
		&& c2.operation == OP_LINE && c3.operation == OP_LINE
		&& c4.operation == OP_CLOSE;
	if (!match0) {
	    return false;
	}

	return (c0.coordinates[1] == c1.coordinates[1])
		&& (c1.coordinates[0] == c2.coordinates[0])
		&& (c2.coordinates[1] == c3.coordinates[1])
		&& (c3.coordinates[0] == c0.coordinates[0]);
    }

    public boolean isCircle() {
	if (commands.size() == 1) {
	    return commands.get(0).operation == OP_CIRCLE;
	} else {
	    return false;
	}
    }

    /**
     * Clears the given Path before replaying the commands, letting a caller reuse one Path instead
     * of allocating a new one as getPath() does.
     */
    public void getPath(Path path) {
	path.reset();

	for (Command command : commands) {
	    command.appendToPath(path);
	}
    }
}
