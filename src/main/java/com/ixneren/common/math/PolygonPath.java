/*
 * Stores a polygon outline as a list of move, line and close commands, and answers bounding-box,
 * edge and point-in-polygon queries on it; moveTo, lineTo and addCommand truncate coordinates to
 * whole numbers. Each mutator marks up to two cached states stale. One is structural validity,
 * which validate checks lazily before queries and transforms. The other is the bounding rectangle,
 * which is rebuilt on demand. Union puts both paths' edges into an EdgeGraph, splits crossing
 * edges at their crossing points, drops edges lying inside both shapes and walks the remaining
 * links back into closed subpaths. Difference reuses union by adding an enclosing frame around the
 * first path and then stripping that frame from the result.
 */
package com.ixneren.common.math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supports simple polygons (lines only, no bezier curves) similar to android's
 * Path class.
 */
public class PolygonPath {

  /**
   * One path step, where op selects move, line or close. Close commands keep x and y at their
   * default zero, so the loops below skip them or treat them specially.
   */
  public static class Command {
    public static final int OP_MOVE_TO = 0;
    public static final int OP_LINE_TO = 1;
    public static final int OP_CLOSE = 2;
    public float x;
    public float y;
    public int op;

    public static Command moveTo(float x, float y) {
      return new Command(OP_MOVE_TO, x, y);
    }

    public static Command lineTo(float x, float y) {
      return new Command(OP_LINE_TO, x, y);
    }

    public static Command close() {
      return new Command(OP_CLOSE);
    }

    public Command(int op, float x, float y) {
      this.op = op;
      this.x = x;
      this.y = y;
    }

    public Command(int op) {
      this.op = op;
    }
  }

  /**
   * Commands in insertion order. getCommands hands out this live list, and difference removes
   * entries from it directly.
   */
  private List<Command> commands = new ArrayList<Command>();

  private RectF boundingRect = new RectF();
  /**
   * Set by structural changes; validate clears it once the command sequence has been checked or
   * cleared.
   */
  private boolean polygonRequiresValidation = true;
  /**
   * True when boundingRect may no longer match the coordinates; getBoundingRect rebuilds the box
   * and clears it.
   */
  private boolean boundingRectRequiresValidation = true;

  // reusable
  Line2F segment = new Line2F();
  /**
   * Together with segment, these are scratch lines overwritten by each isOnEdge and contains call,
   * so no Line2F is allocated per edge.
   */
  Line2F ray = new Line2F();

  public PolygonPath() {

  }

  /**
   * Copies the command list and the validity flag. The bounding rect flag keeps its initial true,
   * so the box is recomputed on first use.
   */
  public PolygonPath(PolygonPath other) {
    commands.addAll(other.commands);
    polygonRequiresValidation = other.polygonRequiresValidation;
  }

  public List<Command> getCommands() {
    return commands;
  }

  public void append(PolygonPath path) {
    commands.addAll(path.commands);
    boundingRectRequiresValidation = true;
  }

  public void clear() {
    commands.clear();
  }

  public void copyFrom(PolygonPath other) {
    commands.clear();
    commands.addAll(other.commands);
    polygonRequiresValidation = true;
    boundingRectRequiresValidation = true;
  }

  /**
   * Encodes each command as a letter followed by its coordinates. For example, moveTo(0,0),
   * lineTo(10,0), lineTo(10,5), close gives M0,0L10,0L10,5X.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Command command: commands) {
      switch (command.op) {
        case Command.OP_CLOSE:
          sb.append('X');
          break;
        case Command.OP_LINE_TO:
          sb.append('L');
          break;
        case Command.OP_MOVE_TO:
          sb.append('M');
          break;
        default:
          sb.append('?');
      }
      
      if (command.op != Command.OP_CLOSE) {
        float x = command.x;
        int xInt = (int)x;
        // Whole values print without a trailing .0, while a fractional value left by scale or
        // translate, such as 2.5, prints as 2.5.
        if (x == xInt) {
          sb.append(xInt);
        } else {
          sb.append(x);
        }
        sb.append(',');
        float y = command.y;
        int yInt = (int)y;
        if (y == yInt) {
          sb.append(yInt);
        } else {
          sb.append(y);
        }
      }
    }
    
    return sb.toString();
  }

  /**
   * Starts a new subpath. It is only valid as the first command or right after close, and validate
   * enforces this later rather than here.
   */
  public void moveTo(float x, float y) {
    commands.add(Command.moveTo(reduceAccuracy(x), reduceAccuracy(y)));
    polygonRequiresValidation = true;
    boundingRectRequiresValidation = true;
  }

  public void lineTo(float x, float y) {
    // Rejects a line with no open subpath, which means either an empty list or a list that ends in
    // close.
    if (this.commands.size() == 0) {
      throw new IllegalArgumentException("lineTo must be preceded by moveTo");
    }
    Command lastCommand = commands.get(commands.size() - 1);
    if (lastCommand.op == Command.OP_CLOSE) {
      throw new IllegalArgumentException("lineTo must be preceded by moveTo");
    }

    // Compares truncated coordinates. After moveTo(3.9, 1) stores 3,1, a call to lineTo(3.2, 1.7)
    // also truncates to 3,1 and is dropped, which keeps zero-length edges out of the path.
    if (lastCommand.x == reduceAccuracy(x) && lastCommand.y == reduceAccuracy(y)) {
      // redundant lineTo
      return;
    }

    this.commands.add(Command.lineTo(reduceAccuracy(x), reduceAccuracy(y)));
    polygonRequiresValidation = true;
    boundingRectRequiresValidation = true;
  }

  /**
   * The closing edge back to the subpath's first point is implied, not stored, and it adds no
   * point, so the bounding box flag is left alone.
   */
  public void close() {
    commands.add(Command.close());
    polygonRequiresValidation = true;
  }

  public void reset() {
    commands.clear();
    polygonRequiresValidation = true;
    boundingRectRequiresValidation = false;
  }

  /**
   * Truncates the given command's coordinates in place, so the caller's object is altered and is
   * then shared with this path.
   */
  protected void addCommand(Command command) {
    command.x = reduceAccuracy(command.x);
    command.y = reduceAccuracy(command.y);
    commands.add(command);
    polygonRequiresValidation = true;
    boundingRectRequiresValidation = true;
  }
  
  private void validateOrThrow() {
    validate(true);
  }

  /**
   * A valid path is a run of subpaths, each a moveTo, at least two lineTo, then close, and it must
   * end with close; an empty path is valid. With throwsException false an invalid path is cleared
   * instead of throwing. The result is cached until the next moveTo, lineTo, close, addCommand or
   * copyFrom.
   */
  private void validate(boolean throwsException) {
    if (!polygonRequiresValidation) {
      return;
    }
    String error = null;
    // expectMove is true between subpaths, and linesSinceMove counts the lineTos in the current
    // one. So moveTo, lineTo, lineTo, close passes with a count of 2, while moveTo, lineTo, close
    // fails with a count of 1.
    boolean expectMove = true;
    int linesSinceMove = 0;
    for (Command command : commands) {
      if (command.op == Command.OP_MOVE_TO) {
        if (!expectMove) {
          error = "MoveTo must be first or after close()";
          break;
        }
        expectMove = false;
        linesSinceMove = 0;
      } else if (command.op == Command.OP_LINE_TO) {
        if (expectMove) {
          error = "LineTo must be after or after moveTo()";
          break;
        }
        linesSinceMove++;
      } else if (command.op == Command.OP_CLOSE) {
        if (expectMove || linesSinceMove <= 1) {
          error = "Close must be after or after 2 lineTo()";
        }
        expectMove = true;
      } else {
        error = "Invalid op " + command.op;
      }
    }
    // A path that stops inside an open subpath fails even if every earlier command passed.
    if (error == null && !expectMove) {
      error = "Polygon must end with close()";
    }

    if (error == null) {
      polygonRequiresValidation = false;
    } else {
      if (throwsException) {
        throw new IllegalStateException(error);
      } else {
        // reset sets the flag back to true, so it is cleared again afterwards to cache the
        // now-empty, valid state.
        reset();
        polygonRequiresValidation = false;
      }
    }
    polygonRequiresValidation = false;
  }

  public void resetIfInvalid() {
    validate(false);
  }
  
  /**
   * A non-empty path is validated first, so an invalid one throws IllegalStateException instead of
   * returning false.
   */
  public boolean isEmpty() {
    if (commands.size() == 0) {
      return true;
    }
    
    validateOrThrow();
    return false;
  }

  /**
   * Returns the cached field itself, so callers see later recomputations. Returns null for an
   * empty path.
   */
  public RectF getBoundingRect() {
    validateOrThrow();
    if (isEmpty()) {
      return null;
    }
    if (boundingRectRequiresValidation) {
      boolean firstMoveTo = true;
      for (Command command : commands) {
        // Close commands are skipped because their stored zero coordinates would otherwise stretch
        // the box out to the origin.
        if (command.op == Command.OP_CLOSE) {
          continue;
        }

        // The first point seeds a zero-size box, and each later point grows it through union.
        if (firstMoveTo) {
          boundingRect.set(command.x, command.y, command.x, command.y);
          firstMoveTo = false;
        } else {
          boundingRect.union(command.x, command.y);
        }
      }
      boundingRectRequiresValidation = false;
    }
    return boundingRect;
  }

  /**
   * Moves every stored point. The results are not truncated, so fractional amounts leave
   * fractional coordinates.
   */
  public void translate(float xAmount, float yAmount) {
    validateOrThrow();
    for (Command command : commands) {
      if (command.op == Command.OP_CLOSE) {
        continue;
      }

      command.x += xAmount;
      command.y += yAmount;
    }

    boundingRectRequiresValidation = true;
  }

  public void scale(float amount) {
    scale(amount, amount);
  }

  /**
   * Scales about the origin, not the box centre. For example, scale(2) turns point 3,4 into 6,8,
   * and a box spanning 1 to 3 into one spanning 2 to 6.
   */
  public void scale(float xAmount, float yAmount) {
    validateOrThrow();
    for (Command command : commands) {
      if (command.op == Command.OP_CLOSE) {
        continue;
      }

      command.x *= xAmount;
      command.y *= yAmount;
    }

    boundingRectRequiresValidation = true;
  }

  /**
   * Walks each subpath, testing every lineTo edge and the implied closing edge from the last point
   * back to the moveTo point. It stops at the first edge that Line2F.contains reports as holding
   * the point.
   */
  public boolean isOnEdge(float x, float y) {
    validateOrThrow();

    float firstX = 0;
    float firstY = 0;
    float prevX = 0;
    float prevY = 0;
    for (Command command : commands) {
      if (command.op == Command.OP_MOVE_TO) {
        prevX = command.x;
        prevY = command.y;
        firstX = prevX;
        firstY = prevY;
      } else if (command.op == Command.OP_LINE_TO) {
        // edge
        segment.set(prevX, prevY, command.x, command.y);
        if (segment.contains(x, y)) {
          return true;
        }
        prevX = command.x;
        prevY = command.y;
      } else if (command.op == Command.OP_CLOSE) {
        segment.set(prevX, prevY, firstX, firstY);
        if (segment.contains(x, y)) {
          return true;
        }
      }
    }

    return false;
  }
  
  /**
   * Uses ray casting. After a quick bounding-box rejection, it draws a segment from a point left
   * of the box to the query point and counts edge crossings; a point lying on any edge is reported
   * as inside.
   */
  public boolean contains(float x, float y) {
    // Called for its side effects of validating the path and refreshing boundingRect.
    getBoundingRect();
    
    if (!boundingRect.contains(x, y)) {
      return false;
    }
    
    // The ray starts to the left of the bounding box, so its start lies outside every subpath.
    float rayX = boundingRect.left - 1.20342F;
    float rayY = boundingRect.top + 2.5298362F;
    ray.set(rayX, rayY, x, y);
    
    Point2F intersectionPoint = new Point2F();
    int numIntersections = 0;
    float firstX = 0;
    float firstY = 0;
    float prevX = 0;
    float prevY = 0;
    for (Command command : commands) {
      if (command.op == Command.OP_MOVE_TO) {
        prevX = command.x;
        prevY = command.y;
        firstX = prevX;
        firstY = prevY;
      } else if (command.op == Command.OP_LINE_TO) {
        // edge
        segment.set(prevX, prevY, command.x, command.y);
        if (segment.contains(x, y)) {
          return true;
        }
        if (segment.isIntersecting(ray) == Line2F.IntersectionType.INTERSCTING) {
          Line2F.getIntersectionPoint(ray, segment, intersectionPoint);
          // A crossing exactly at an edge's end point is not counted, because the next edge starts
          // at that same point and counts it there. A ray through one shared vertex thus adds one
          // crossing, not two.
          if (intersectionPoint.x != segment.x2 || intersectionPoint.y != segment.y2) {
            numIntersections++;
          }
        }
        prevX = command.x;
        prevY = command.y;
      } else if (command.op == Command.OP_CLOSE) {
        segment.set(prevX, prevY, firstX, firstY);
        if (segment.contains(x, y)) {
          return true;
        }
        if (segment.isIntersecting(ray) == Line2F.IntersectionType.INTERSCTING) {
          
          Line2F.getIntersectionPoint(ray, segment, intersectionPoint);
          if (intersectionPoint.x != segment.x2 || intersectionPoint.y != segment.y2) {
            numIntersections++;
          }
        }
      }
    }
    
    // An odd count means the point is inside. For example, a point inside a single square gives
    // one crossing, while a point in a hole gives two.
    return (numIntersections & 1) == 1;
  }
  
  public PolygonPath union(PolygonPath other) {
    return union(this, other);
  }
  
  public PolygonPath difference(PolygonPath other) {
    return difference(this, other);
  }
  
  /**
   * Both inputs must be valid. The result is built from boundary pieces of either path that are
   * not inside both, regrouped into closed subpaths.
   */
  public static PolygonPath union(PolygonPath path1, PolygonPath path2) {
    path1.validateOrThrow();
    path2.validateOrThrow();
    EdgeGraph edgeGraph = createNoIntersectionEdgeGraph(path1, path2);
    
    // remove segments which are completely inside both paths
    Iterator<Line2F> edgeIt = edgeGraph.getUniqueSegments().iterator();
    while(edgeIt.hasNext()) {
      Line2F edge = edgeIt.next();
      // A segment counts as inside only if both end points and its midpoint are inside. Since
      // contains treats boundary points as inside, edges shared by both outlines are removed as
      // well.
      boolean contains1 = path1.contains(edge.x1, edge.y1) && path1.contains(edge.x2, edge.y2) && path1.contains((edge.x1+edge.x2)/2, (edge.y1+edge.y2)/2);
      boolean contains2 = path2.contains(edge.x1, edge.y1) && path2.contains(edge.x2, edge.y2) && path2.contains((edge.x1+edge.x2)/2, (edge.y1+edge.y2)/2);
      if (contains1 && contains2) {
        edgeGraph.removeSegment(edge);
      }
    }
    
    PolygonPath ret = new PolygonPath();
    while(true) {
      PolygonPath extractedPath = edgeGraph.extractPolygon();
      if (extractedPath == null) {
        break;
      }
      // A walk that yields too few lines before close is cleared here instead of throwing, and the
      // empty result is not appended.
      extractedPath.resetIfInvalid();
      if (!extractedPath.isEmpty()) { 
        ret.append(extractedPath);
      }
    }
    
    return ret;
  }
  
  /**
   * Removes path2's area from path1 by unioning path2 with path1 plus an enclosing frame, then
   * deleting the frame subpath from the result.
   */
  public static PolygonPath difference(PolygonPath path1, PolygonPath path2) {
    path1.validateOrThrow();
    path2.validateOrThrow();
    
    RectF rect1 = path1.getBoundingRect();
    RectF rect2 = path2.getBoundingRect();
    // Bounds are truncated to integers and padded by 10, so moveTo and lineTo leave them unchanged
    // and the equality search below can find them. For example, lefts of 3.7 and -2.5 give
    // (int)-2.5 = -2, then -12.
    float left = ((int) Math.min(rect1.left, rect2.left)) - 10;
    float right = ((int) Math.max(rect1.right, rect2.right)) + 10;
    float top = ((int) Math.min(rect1.top, rect2.top)) - 10;
    float bottom = ((int) Math.max(rect1.bottom, rect2.bottom)) + 10;
    
    PolygonPath diffRect = new PolygonPath(path1);
    diffRect.moveTo(left, top);
    diffRect.lineTo(right, top);
    diffRect.lineTo(right, bottom);
    diffRect.lineTo(left, bottom);
    diffRect.close();
    
    PolygonPath union = union(diffRect, path2);
    
    // Find the bounding rect polygon in the result and remove it
    List<Command> commands = union.getCommands();
    
    int rectIndex = -1;
    for (int i = 0; i < commands.size(); i++) {
      Command command = commands.get(i);
      // The frame is located as the first moveTo that sits on one of its four corners.
      if (command.op == Command.OP_MOVE_TO && (command.x == left || command.x == right) && (command.y == top || command.y == bottom)) {
        rectIndex = i;
        break;
      }
    }
    
    if (rectIndex == -1) {
      throw new IllegalStateException("Cound not fiund bounding rect");
    }
    
    // Removing at the same index five times deletes consecutive commands, because the list shifts
    // left after each removal.
    for (int i = 0; i < 5; i++) {
      // remove moveTo, 3 lineTos and close
      commands.remove(rectIndex);
    }
    
    return union;
  }
  
  /**
   * Adds each path's edges as directed links, then compares every pair of segments and splits both
   * at any proper crossing. Afterwards, remaining segments meet only at end points.
   */
  static EdgeGraph createNoIntersectionEdgeGraph(PolygonPath... paths) {
    // Create an EdgeGraph
    EdgeGraph edgeGraph = new EdgeGraph();
    // prevPoint and firstPoint restart at each moveTo, so edges never join across subpaths or
    // across paths.
    Point2F prevPoint = null;
    Point2F firstPoint = null;
    for (PolygonPath path: paths) {
      for (Command command: path.commands) {
        if (command.op == Command.OP_MOVE_TO) {
          prevPoint = new Point2F(command.x, command.y);
          firstPoint = prevPoint;
        } else if (command.op == Command.OP_LINE_TO) {
          Point2F point = new Point2F(command.x, command.y);
          edgeGraph.addLine(prevPoint, point);
          prevPoint = point;
        } else if (command.op == Command.OP_CLOSE) {
          edgeGraph.addLine(prevPoint, firstPoint);
        }
      }
    }
  
    // Split edges if they intersect
    Set<Line2F> uniqueSegments = edgeGraph.getUniqueSegments();
    List<Line2F> edgesToIntersect = new ArrayList<Line2F>(uniqueSegments);
    while (!edgesToIntersect.isEmpty()) {
      Line2F otherEdge = edgesToIntersect.remove(0);
      for (int i = 0; i < edgesToIntersect.size(); i++) {
        Line2F edge = edgesToIntersect.get(i);
        // Segments that already meet at an end point are not split.
        if (otherEdge.hasSharedPoint(edge)) {
          continue;
        }
        if (otherEdge.isIntersecting(edge) == Line2F.IntersectionType.INTERSCTING) {
          Point2F intersectionPoint = Line2F.getIntersectionPoint(otherEdge, edge);
          // Each side is split only when the crossing is not already one of its end points. The
          // near half stays in place by shortening the line itself, and the far half is queued so
          // later pairs are still checked against it.
          if (!otherEdge.isEdge(intersectionPoint)) {
            // Segments come from a normalized set, so the old end points may be linked in either
            // direction; insertMiddlePoint handles both.
            edgeGraph.insertMiddlePoint(intersectionPoint, new Point2F(otherEdge.x1, otherEdge.y1), new Point2F(otherEdge.x2, otherEdge.y2));
            edgesToIntersect.add(new Line2F(intersectionPoint.x, intersectionPoint.y, otherEdge.x2, otherEdge.y2));
            otherEdge.set(otherEdge.x1, otherEdge.y1, intersectionPoint.x, intersectionPoint.y);
          }
          if (!edge.isEdge(intersectionPoint)) {
            edgeGraph.insertMiddlePoint(intersectionPoint, new Point2F(edge.x1, edge.y1), new Point2F(edge.x2, edge.y2));
            edgesToIntersect.add(new Line2F(intersectionPoint.x, intersectionPoint.y, edge.x2, edge.y2));
            edge.set(edge.x1, edge.y1, intersectionPoint.x, intersectionPoint.y);
          }
        }
      }
    }

    return edgeGraph;
  }
  
  /**
   * Truncates the coordinate towards zero to an integer value.
   */
  static float reduceAccuracy(float f) {
    // Multiplying and dividing by 64 leaves the truncated whole number unchanged. For example, 7.9
    // gives 7 and -7.9 gives -7.
    return ((int)f) * 64f/64f;
  }
  
  /**
   * Graph vertex at a point. nextNodes holds outgoing links and prevNodes the matching incoming
   * ones, so each link is recorded once on each end.
   */
  static class EdgeGraphNode extends Point2F {
    List<EdgeGraphNode> nextNodes = new ArrayList<EdgeGraphNode>();
    
    // Nodes linking to this node
    List<EdgeGraphNode> prevNodes = new ArrayList<EdgeGraphNode>();
    EdgeGraphNode(Point2F p) {
      super(p);
    }
    
    /**
     * Scans backwards so that removals do not shift entries still to be checked, and every
     * duplicate link to the point is removed.
     */
    private void removeNextLinksTo(Point2F p) {
      for (int i = nextNodes.size()-1; i >= 0; i--) {
        if (nextNodes.get(i).equals(p)) {
          nextNodes.remove(i);
        }
      }
    }
    
    private void removePrevLinksTo(Point2F p) {
      for (int i = prevNodes.size()-1; i >= 0; i--) {
        if (prevNodes.get(i).equals(p)) {
          prevNodes.remove(i);
        }
      }
    }
  }
  
  /**
   * Directed graph of polygon edges keyed by point, so edges from different subpaths or paths that
   * touch an equal point share one node.
   */
  static class EdgeGraph {
    Map<Point2F, EdgeGraphNode> allNodes = new HashMap<Point2F, EdgeGraphNode>();
    
    /**
     * Zero-length edges are ignored. Otherwise, both nodes are created on demand and the link is
     * recorded in both nodes' lists.
     */
    private void addLine(Point2F p1, Point2F p2) {
      if (p1.equals(p2)) {
        return;
      }
      EdgeGraphNode node1 = allNodes.get(p1);
      if (node1 == null) {
        node1 = new EdgeGraphNode(p1);
        allNodes.put(p1, node1);
      }
      EdgeGraphNode node2 = allNodes.get(p2);
      if (node2 == null) {
        node2 = new EdgeGraphNode(p2);
        allNodes.put(p2, node2);
      }
      
      node1.nextNodes.add(node2);
      node2.prevNodes.add(node1);
    }
    
    /**
     * Replaces every link between the two old nodes, in either direction, by two links through p.
     * For example, A→B becomes A→p→B, with A.next, B.prev and both of p's lists updated.
     */
    private void insertMiddlePoint(Point2F p, Point2F pOld1, Point2F pOld2) {
      EdgeGraphNode nodeOld1 = allNodes.get(pOld1);
      if (nodeOld1 == null) {
        throw new IllegalArgumentException("Not in graph " + pOld1);
      }
      
      EdgeGraphNode nodeOld2 = allNodes.get(pOld2);
      if (nodeOld2 == null) {
        throw new IllegalArgumentException("Not in graph " + pOld2);
      }
      
      EdgeGraphNode node = allNodes.get(p);
      if (node == null) {
        node = new EdgeGraphNode(p);
        allNodes.put(p, node);
      }
      
      for (int i = 0; i < nodeOld1.nextNodes.size(); i++) {
        EdgeGraphNode nextNode = nodeOld1.nextNodes.get(i);
        if (nextNode.equals(pOld2)) {
          nodeOld1.nextNodes.set(i, node);
          node.nextNodes.add(nextNode);
        }
      }
      
      for (int i = 0; i < nodeOld1.prevNodes.size(); i++) {
        EdgeGraphNode prevNode = nodeOld1.prevNodes.get(i);
        if (prevNode.equals(pOld2)) {
          nodeOld1.prevNodes.set(i, node);
          node.prevNodes.add(prevNode);
        }
      }
      
      for (int i = 0; i < nodeOld2.nextNodes.size(); i++) {
        EdgeGraphNode nextNode = nodeOld2.nextNodes.get(i);
        if (nextNode.equals(pOld1)) {
          nodeOld2.nextNodes.set(i, node);
          node.nextNodes.add(nextNode);
        }
      }
      
      for (int i = 0; i < nodeOld2.prevNodes.size(); i++) {
        EdgeGraphNode prevNode = nodeOld2.prevNodes.get(i);
        if (prevNode.equals(pOld1)) {
          nodeOld2.prevNodes.set(i, node);
          node.prevNodes.add(prevNode);
        }
      }
      
    }
    
    public Collection<EdgeGraphNode> getAllNodes() {
      return allNodes.values();
    }

    public EdgeGraphNode getNode(float x, float y) {
      return allNodes.get(new Point2F(x, y));
    }
    
    public EdgeGraphNode getNode(Point2F p) {
      return allNodes.get(p);
    }

    /**
     * Each link becomes a normalized Line2F collected in a new HashSet, so callers may change the
     * graph while iterating the result.
     */
    public Set<Line2F> getUniqueSegments() {
      Set<Line2F> ret = new HashSet<Line2F>();
      for (EdgeGraphNode node : allNodes.values()) {
        for (EdgeGraphNode nextNode : node.nextNodes) {
          Line2F edge = new Line2F(node.x, node.y, nextNode.x, nextNode.y);
          edge.normalize();
          ret.add(edge);
        }
      }
      return ret;
    }
    
    /**
     * Deletes every link between the two end points in both directions, and drops each node from
     * the map once it has no links left.
     */
    public void removeSegment(Line2F line) {
      Point2F p1 = new Point2F(line.x1, line.y1);
      Point2F p2 = new Point2F(line.x2, line.y2);
      
      EdgeGraphNode node1 = allNodes.get(p1);
      node1.removeNextLinksTo(p2);
      node1.removePrevLinksTo(p2);
      
      if (node1.nextNodes.isEmpty() && node1.prevNodes.isEmpty()){
        allNodes.remove(node1);
      }
      
      EdgeGraphNode node2 = allNodes.get(p2);
      node2.removeNextLinksTo(p1);
      node2.removePrevLinksTo(p1);
      
      if (node2.nextNodes.isEmpty() && node2.prevNodes.isEmpty()){
        allNodes.remove(node2);
      }
    }

    public void print() {
      for (EdgeGraphNode node : allNodes.values()) {
        System.out.println(" Node:" + node);
        for (EdgeGraphNode nextNode : node.nextNodes) {
          System.out.println(" -> " + nextNode);
        }
        for (EdgeGraphNode prevNode : node.prevNodes) {
          System.out.println(" <- " + prevNode);
        }
      }
    }
    
    /**
     * Consumes one chain of links, starting at the node with the smallest x (smallest y on ties).
     * It follows outgoing links first and incoming ones otherwise, removing each link as it is
     * used, until the current node has none left, then closes the subpath. Returns null once all
     * nodes are gone.
     */
    private PolygonPath extractPolygon() {

      if (allNodes.isEmpty()) {
        return null;
      }
      
      EdgeGraphNode leftmostNode = null;
      for (EdgeGraphNode node: allNodes.values()) {
        if (leftmostNode == null) {
          leftmostNode = node;
        } else if (node.x < leftmostNode.x || (node.x == leftmostNode.x && node.y < leftmostNode.y)) {
          leftmostNode = node;
        }
      }
      
      PolygonPath polygonPath = new PolygonPath();
      polygonPath.moveTo(leftmostNode.x, leftmostNode.y);
      EdgeGraphNode first = leftmostNode;
      EdgeGraphNode current = first;
      while(current != null) {
        EdgeGraphNode nextNode = null;
        if (!current.nextNodes.isEmpty()) {
          nextNode = current.nextNodes.remove(0);
          // List.remove(Object) deletes only the first matching reverse link, so duplicate links
          // are consumed one at a time.
          nextNode.prevNodes.remove(current);
        } else if (!current.prevNodes.isEmpty()) {
          nextNode = current.prevNodes.remove(0);
          nextNode.nextNodes.remove(current);
        }
        
        if (nextNode != null) {
          // Returning to the start point adds no line, since close draws that edge.
          if (!nextNode.equals(first)) {
            // otherwise we already made a moveTo
            polygonPath.lineTo(nextNode.x, nextNode.y);
          }
          
          // Nodes with no remaining links leave the map, so the leftmost search and the empty
          // check at the top only see unconsumed edges.
          if (current.nextNodes.isEmpty() && current.prevNodes.isEmpty()) {
            allNodes.remove(current);
          }

          if (nextNode.nextNodes.isEmpty() && nextNode.prevNodes.isEmpty()) {
            allNodes.remove(nextNode);
          }
        } 
          
        current = nextNode;
      }
      polygonPath.close();
      return polygonPath;
    }
  }

}
