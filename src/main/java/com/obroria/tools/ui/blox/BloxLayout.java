package com.obroria.tools.ui.blox;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.ConstructorProperties;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Timer;

/**
 * Horizontal/vertical layout manager that tiles components along one axis,
 * distributing extra or missing space among them, and aligns them along the
 * other axis, optionally by their baselines.
 * <p>
 * Components implementing {@link Blox.GlueNote} take up extra space along the
 * tiled axis; {@link Blox.BaseAlignNote} and {@link Blox.CrossSizeFull}
 * components switch baseline alignment and cross-axis filling for the
 * components that follow them.
 */
public class BloxLayout implements LayoutManager2 {
    /**
     * Axis codes passed to the constructor; interpretAxes turns them into tiledHorizontal and
     * leftToRight.
     */
    public static final int X_AXIS = 0;

    public static final int Y_AXIS = 1;

    public static final int LINE_AXIS = 2;

    public static final int PAGE_AXIS = 3;

    /** Target container. */
    protected Container target;

    /** Axis specified at construction time. */
    protected int creationAxis;

    /** Layout axis orientation, as near as we can glean. */
    protected boolean tiledHorizontal;

    /** Tiling direction, as near as we can glean. */
    protected boolean leftToRight = true;

    /** Whether components fill the cross axis by default. */
    private static boolean defaultCrossSizeFull = false;

    /** Whether horizontal layouts align components on baselines by default. */
    private static boolean defaultAlignBaselines = true;

    /**
     * Null means the cached requirements are stale. invalidateLayout clears it, and buildData then
     * rebuilds both arrays together.
     */
    LayoutReq[] rawTiledData = null;

    /**
     * Parallel to rawTiledData: index i of both arrays describes the same child, the target's i-th
     * component.
     */
    LayoutReq[] rawAlignedData;

    protected BloxSection.List sections = null;

    /**
     * Cross-axis requirement of the whole container. It is the largest of all children's, widened
     * to the baseline band when baselines are aligned.
     */
    protected LayoutReq alignedReq;

    /**
     * Along the tiled axis the extent is the sum held by the sections; along the other axis it is
     * alignedReq.
     */
    protected BloxReq xExtent() {
        return tiledHorizontal ? sections.getReq() : alignedReq;
    }

    protected BloxReq yExtent() {
        return tiledHorizontal ? alignedReq : sections.getReq();
    }

    private float alignX = 0.50f;

    private float alignY = 0.50f;

    /** Height of the band occupied by baseline-aligned components. */
    protected int blHeight;

    /**
     * Scaled baseline vertical positioning for elements that don't fill
     * the baseline layout space.
     */
    protected double blAlignment = 0.50;

    /**
     * If not {@code null}, this variable holds the stream for debug output.
     *
     * If {@code null} (default), no debug output is performed.
     */
    protected PrintStream dbg = null;

    /** Timer that delays debug output until layout activity quiesces. */
    private Timer dbgTimer = null;

    /**
     * Notes are prepared, in the order added, at the start of every layoutContainer call.
     */
    ArrayList<Blox.Note> prelayoutNotes = new ArrayList<Blox.Note>();

    /**
     * A layout serves exactly one container; any other container raises AWTError.
     */
    void checkContainer(Container c) {
        if (c != target) {
            throw new AWTError("BoxLayout can't be shared");
        }
    }


    /**
     * Create a BloxLayout specifying a target container and a layout axis.
     *
     * @param targ the target container
     * @param ax X_AXIS, Y_AXIS, LINE_AXIS, or PAGE_AXIS
     */
    @ConstructorProperties({"target", "axis"})
    public BloxLayout(Container targ, int ax) {
        // The target must be set first because interpretAxes reads its component orientation.
        setTarget(targ);
        creationAxis = ax;
        interpretAxes();
    }


    /**
     * Create a BloxLayout specifying a target container, a tiling direction
     * and a tiling orientation.
     *
     * @param targ the target container
     * @param ltr whether tiling runs left to right
     * @param hor whether tiling is horizontal
     */
    @ConstructorProperties({"target", "leftToRight", "horizontal"})
    BloxLayout(Container targ, boolean ltr, boolean hor) {
        setTarget(targ);
        leftToRight = ltr;
        tiledHorizontal = hor;
        // Only X_AXIS or Y_AXIS is recorded here. interpretAxes, which buildData and orientation
        // changes run, derives tiledHorizontal from it and keeps ltr.
        creationAxis = tiledHorizontal ? X_AXIS : Y_AXIS;
    }


    /**
     * Figure out various layout parameters from the creation axis and
     * the body orientation.
     */
    protected void interpretAxes() {
        final ComponentOrientation cor = target.getComponentOrientation();
        switch (creationAxis) {
        // X_AXIS and Y_AXIS keep the direction given at construction (left to right by default).
        case X_AXIS :
            tiledHorizontal = true;
            break;

        case Y_AXIS :
            tiledHorizontal = false;
            break;

        // LINE_AXIS follows the text line: horizontal orientations tile horizontally in their own
        // direction, others tile vertically.
        case LINE_AXIS :
            leftToRight = cor.isHorizontal() ? cor.isLeftToRight() : true;
            tiledHorizontal = cor.isHorizontal();
            break;

        // PAGE_AXIS tiles across lines, so horizontal orientations tile vertically.
        case PAGE_AXIS :
            leftToRight = cor.isHorizontal() ? true : cor.isLeftToRight();
            tiledHorizontal = !cor.isHorizontal();
            break;

        // An unknown axis code leaves both flags as they were.
        default :
            break;

        }
    }


    @Override
    public synchronized void invalidateLayout(Container c) {
        checkContainer(c);
        // Size queries and layout after this rebuild all requirements from the current children.
        rawTiledData = null;
    }

    /**
     * For BoxLayout accommodation, added layout components
     * invalidate the parent layout.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
        // The parent must be the target, or checkContainer throws; the name is not used.
        invalidateLayout(comp.getParent());
    }


    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        invalidateLayout(comp.getParent());
    }


    @Override
    public void removeLayoutComponent(Component comp) {
        invalidateLayout(comp.getParent());
    }


    public Container getTarget() {
        return target;
    }


    private void setTarget(Container targ) {
        target = targ;
        // LINE_AXIS and PAGE_AXIS depend on orientation, so a change drops cached requirements and
        // re-derives the flags.
        target.addPropertyChangeListener("componentOrientation",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        invalidateLayout(target);
                        interpretAxes();
                    }
                });
    }

    public void addLayoutNote(Blox.Note newNote) {
        prelayoutNotes.add(newNote);
    }

    public void removeLayoutNote(Blox.Note oldNote) {
        prelayoutNotes.remove(oldNote);
    }

    /**
     * Add the target's insets to requirements, clipping the results at
     * {@link Integer#MAX_VALUE}.
     * @param d (approximate) requirements in x
     * @param e (approximate) requirements in y
     * @return adjusted values acceptably
     */
    protected Dimension addInsets(double d, double e) {
        final Insets in = target.getInsets();
        d += in.left + in.right;
        e += in.top + in.bottom;
        // Summing in double keeps an Integer.MAX_VALUE maximum plus insets from wrapping negative;
        // such a result is clipped back to Integer.MAX_VALUE.
        return new Dimension((int)Math.min(d, Integer.MAX_VALUE),
                (int)Math.min(e, Integer.MAX_VALUE));
    }


    @Override
    public synchronized Dimension preferredLayoutSize(Container c) {
        checkContainer(c);
        buildData();
        return addInsets(xExtent().preferred, yExtent().preferred);

    }


    @Override
    public synchronized Dimension minimumLayoutSize(Container c) {
        checkContainer(c);
        buildData();
        return addInsets(xExtent().minimum, yExtent().minimum);
    }


    @Override
    public synchronized Dimension maximumLayoutSize(Container c) {
        checkContainer(c);
        buildData();
        return addInsets(xExtent().maximum, yExtent().maximum);
    }


    /**
     * Set the x alignment reported by a vertical layout, clamped to [0,1].
     */
    public void setAlignmentX(float al) {
        // Example: 1.5 is stored as 1.0 and -0.2 as 0.0.
        alignX = Math.max(0.0f, Math.min(1.0f, al));
    }


    public void setAlignmentY(float al) {
        alignY = Math.max(0.0f, Math.min(1.0f, al));
    }


    @Override
    public synchronized float getLayoutAlignmentX(Container c) {
        checkContainer(c);
        // alignX is reported only for vertical tiling; a horizontal layout always reports centred.
        if (tiledHorizontal) {
            return 0.5f;
        }
        else {
            return alignX;
        }
    }


    @Override
    public synchronized float getLayoutAlignmentY(Container c) {
        checkContainer(c);

        // alignY applies only for horizontal tiling.
        if (tiledHorizontal) {
            return alignY;
        }
        else {
            return 0.5f;
        }
    }


    public boolean isDefaultCrossSizeFull() {
        return defaultCrossSizeFull;
    }


    /**
     * Set global cross-full sizing flag.
     * @param dCSM new global cross-full flag value
     */
    public static void setDefaultCrossSizeFull(boolean dCSM) {
        // Static, so it affects every BloxLayout; it is read at each layout pass.
        defaultCrossSizeFull = dCSM;
    }


    /**
     * Get global default baseline aligned tiling.
     * @return global tiling value
     */
    public boolean isDefaultAlignBaselines() {
        return defaultAlignBaselines;
    }


    /**
     * Set global default baseline alignment flag.
     * @param dAlB new global baseline alignment flag value
     */
    public static void setDefaultAlignBaselines(boolean dAlB) {
        // Static and shared by all instances. It is read only when requirements are rebuilt, so
        // existing layouts change after their next invalidation.
        defaultAlignBaselines = dAlB;
    }


    /**
     * Exported baseline, if any.
     * A horizontal layout with baseline-aligned components exports their
     * common baseline, shifted by the baseline alignment within the given
     * height; otherwise -1 is returned.
     */
    public int getBaseline(int height) {
        buildData(); // make sure the requirements are current
        if (tiledHorizontal && alignedReq.baseline >= 0) {
            if (alignedReq.baseline == -1) {
                return -1;
            }
            // Example: common baseline 12, band height 20, given height 40 and alignment 0.5 give
            // 12 + 20 * 0.5 = 22.
            return (int)(alignedReq.baseline + (height - blHeight) * blAlignment);
        }
        else {
            return -1;
        }
    }


    /**
     * Set debugging output for this layout manager.
     * If {@code stream} is {@code null}, debug output stops. Otherwise,
     * diagnostic output is written to the stream shortly after each
     * burst of layout activity.
     *
     * @param stream stream for output, {@code null} disables
     */
    public void setDebugPrintStream(PrintStream stream) {
        dbg = stream;
        if (stream == null) {
            // A timer already started may still fire; outputDebugInfo then returns because dbg is
            // null.
            dbgTimer = null;
        }
        else if (dbgTimer == null) {
            // Swing timer firing once on the event thread 200 ms after the last restart, so a
            // burst of layouts yields one report.
            dbgTimer = new Timer(200, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    outputDebugInfo();
                }
            });
            dbgTimer.setRepeats(false);
        }
    }


    protected PrintStream getDebugPrintStream() {
        return dbg;
    }


    @Override
    public void layoutContainer(Container c) {
        checkContainer(c);

        final Dimension alloc = c.getSize();

        // Notes run before requirements are built and outside the lock.
        for (Blox.Note elem : prelayoutNotes) {
            elem.layoutPrep();
        }
        synchronized (this) {
            buildData();

            final Insets in = c.getInsets();
            // If the insets exceed the size, the allocations become negative.
            alloc.width -= in.left + in.right;
            alloc.height -= in.top + in.bottom;

            int allocTiled = tiledHorizontal ? alloc.width : alloc.height;
            int allocAligned = tiledHorizontal ? alloc.height : alloc.width;

            // Sets each section's span and offset, which the tiling methods read.
            sections.planAllocations(allocTiled);
            for (BloxSection sect : sections) {
                srCalculateTiledPositions(sect);
            }

            // When tiling horizontally the cross axis is vertical and always runs top to bottom;
            // only a vertical layout honours leftToRight across.
            srCalculateAlignedPositions(rawAlignedData, allocAligned, (tiledHorizontal ? true : leftToRight));

            for (int i = 0; i < rawTiledData.length; i++) {
                final Component comp = rawTiledData[i].comp;
                long xOffset, yOffset;
                int xSpan, ySpan;
                if (tiledHorizontal) {
                    xOffset = rawTiledData[i].offset;
                    yOffset = rawAlignedData[i].offset;
                    xSpan = rawTiledData[i].span;
                    ySpan = rawAlignedData[i].span;
                }
                else {
                    xOffset = rawAlignedData[i].offset;
                    yOffset = rawTiledData[i].offset;
                    xSpan = rawAlignedData[i].span;
                    ySpan = rawTiledData[i].span;
                }

                // Offsets are long so that insets added to a large offset are clipped rather than
                // wrapped.
                comp.setBounds((int)Math.min(in.left + xOffset, Integer.MAX_VALUE),
                        (int)Math.min(in.top + yOffset, Integer.MAX_VALUE), xSpan, ySpan);
            }
        }
        if (dbgTimer != null) {
            // Restarting postpones the debug report until layout has been quiet for 200 ms.
            dbgTimer.restart();
        }
    }

    void buildData() {
        if (rawTiledData != null) {
            return;
        }

        // One slot per child, invisible ones included, so indexes match the container's.
        rawTiledData = new LayoutReq[target.getComponentCount()];
        rawAlignedData = new LayoutReq[target.getComponentCount()];
        // Re-derived on every rebuild so a changed orientation is picked up.
        interpretAxes();

        int destX = -1;
        for (Component comp : target.getComponents()) {
            destX++;
            if (!comp.isVisible()) {
                // Invisible children get zero-sized requests without an orthogon, so they take no
                // space and never get a baseline.
                rawTiledData[destX] = new LayoutReq(comp, 0, 0, 0);
                rawAlignedData[destX] = new LayoutReq(comp, 0, 0, 0);
            }
            else {
                final LayoutReq rawInX = new LayoutReq();
                final LayoutReq rawInY = new LayoutReq();
                LayoutReq.rawReqs(comp, rawInX, rawInY);
                if (comp instanceof Blox.GlueNote) {
                    // Glue is marked on both axes because either may be the tiled one.
                    rawInY.hasGlue = true;
                    rawInX.hasGlue = true; // for horizontal/vertical
                }

                rawTiledData[destX] = tiledHorizontal ? rawInX : rawInY;
                rawAlignedData[destX] = tiledHorizontal ? rawInY : rawInX;
            }
        }

        sections = new BloxSection.List(rawTiledData);
        alignedReq = computeAlignedReq(rawAlignedData);
    }


    /**
     * Shared by all layouts, so the column header appears on every fifth report across all of
     * them.
     */
    private static int printCnt = 0;
    
    /**
     * Output status of this layout manager to {@link #getDebugPrintStream()}.
     */
    public void outputDebugInfo() {
        if (dbg == null) {
            return;
        }

        if (printCnt++ % 5 == 0) {
            dbg.println("Key: CLASS-CNT; (INDICES); WxH@X,Y; <MIN,PREF,MAX> /align PREF* means glue");
            dbg.println("Blox/Section\tComponent\tTiled req\tAligned req\tBlox/Sect alloc\tComp alloc");
        }

        dbg.println(BloxReq.objectName(target) + " is " + (leftToRight ? "left-to-right" : "right-to-left") + "/" + (tiledHorizontal ? "horizontal" : "vertical") + "\t baseline ht:" + blHeight + "\tbaseline align:" + blAlignment);
        dbg.println("    " + BloxReq.objectName(target) + " (" + BloxReq.treeAddress(target) + ") " + "\t\t" + sections.getReq() + "\t" + alignedReq + "\t" + BloxReq.componentLoc(target));
        for (BloxSection sect : sections) {
            sect.debug(dbg, rawAlignedData);
        }
    }

    /**
     * BloxReq with alignment, baseline and the resulting placement
     * of its component along one axis.
     */
    protected static class LayoutReq extends BloxReq {
        /** Cross-axis alignment of the component. */
        double alignment;

        /** Baseline, or -1 if none; only computed for horizontal tiling. */
        protected int baseline = -1;

        /** Placement position */
        int offset;

        /** Placement size */
        int span;

        protected LayoutReq(Component c, int min, int pref, int max) {
            super(c, min, pref, max);
        }


        protected LayoutReq() {
            super();
        }

    }


    /**
     * Iterator utility function. Wraps a list to run in reverse.
     * 
     * @param list raw list
     * @param forward direction iterated
     * @return appropriate view of list
     */
    static <T> Iterable<T> bidi(List<T> list, boolean forward) {
        if (forward) {
            return list;
        }
        else {
            return new ReverseReader<T>(list);
        }
    }


    /**
     * Reverse-order view of a list.
     * Each call to {@link #iterator()} restarts at the end of the list and
     * returns this object, so only one iteration can be active at a time.
     */
    public static class ReverseReader<T> implements Iterator<T>, Iterable<T> {
        private static final long serialVersionUID = 1L;

        List<T> baseList;

        ListIterator<T> liter;

        public ReverseReader(List<T> list) {
            baseList = list;
        }


        @Override
        public Iterator<T> iterator() {
            liter = baseList.listIterator(baseList.size());
            return this;
        }


        @Override
        public boolean hasNext() {
            return liter.hasPrevious();
        }


        @Override
        public T next() {
            return liter.previous();
        }


        @Override
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove elements");
        }
    }

    /**
     * Aligned (invariant) layout attributes.
     * @param aligned elements to be aligned in the cross axis
     */
    LayoutReq computeAlignedReq(LayoutReq[] aligned) {
        int bagAscent = 0;
        int bagDescent = 0;
        LayoutReq result = new LayoutReq();
        // Starts from the global default; each BaseAlignNote child switches it for the children
        // after it.
        boolean alignBaselines = defaultAlignBaselines;
        double totalAlignment = 0.0;
        int nBaselined = 0;

        for (LayoutReq req : aligned) {
            // Every child counts, notes and invisible ones included.
            result.maximize(req.minimum, req.preferred, req.maximum);
            final Component comp = req.comp;
            
            // Non-baselined elements should remember vertical placement
            // to allow mixing
            req.alignment = (tiledHorizontal ? comp.getAlignmentY() : comp.getAlignmentX());

            if (comp instanceof Blox.BaseAlignNote) {
                alignBaselines = ((Blox.BaseAlignNote)comp).isAlignBaselines();
            }
            else if (tiledHorizontal && alignBaselines && req.preferred != 0.0 && req.orthogon != null) {
                // Do not use min/max.
                req.baseline = comp.getBaseline((int)req.orthogon.preferred, (int)req.preferred);
                if (req.baseline >= 0) {
                    // Ascent is the highest baseline and descent the deepest part below one.
                    // Example: baselines 10 and 16 in heights 14 and 18 give ascent 16, descent 4,
                    // band 20.
                    bagAscent = Math.max(bagAscent, req.baseline);
                    bagDescent = Math.max(bagDescent, (int)req.preferred - req.baseline);
                    totalAlignment += req.alignment;
                    nBaselined++;
                }
            }
        }

        if (nBaselined > 0) {
            result.baseline = bagAscent;
            blHeight = bagAscent + bagDescent;
            // The band is placed by the mean alignment of the baselined children.
            blAlignment = totalAlignment / nBaselined;
            // Raises preferred and maximum to at least the band height; the minimum is left alone.
            result.maximize(0.0, blHeight, blHeight);
        }

        if (dbg != null) {
            result.checkSizeOrder(dbg, "computeAlignedMaxima");
        }

        return result;
    }

    /**
     * Calculate cross-axis positions.
     * Components with a baseline are placed relative to the common baseline;
     * the others are sized (filling the cross axis if cross-full sizing is on)
     * and placed according to their alignment.
     * @param reqs element requests
     * @param allocated space allocated
     * @param normal if {@code true}, direction is normal for component
     *      (i.e. "left"/"top"; horizontal/vertical decision already made),
     *      otherwise, reverse normal (i.e. "right"/"bottom")
     */
    void srCalculateAlignedPositions(LayoutReq[] reqs, int allocated, boolean normal) {
        // Reset on every pass. Each CrossSizeFull child switches it for the children after it and
        // is itself not positioned here.
        boolean crossSizeFull = defaultCrossSizeFull;

        for (LayoutReq req : reqs) {
            if (req.comp instanceof Blox.CrossSizeFull) {
                crossSizeFull = ((Blox.CrossSizeFull)(req.comp)).isCrossFull();
            }
            else {
                // Baselined children share the common alignment so their baselines stay level.
                double alignment = req.baseline >= 0 ? blAlignment : req.alignment;
                if (!normal) {
                    // Mirrors for the reverse direction: 0.2 becomes 0.8.
                    alignment = 1.0 - alignment;
                }

                if (req.baseline >= 0) {
                    // Offset by the distance from the common baseline, then
                    // distribute the slack around the baseline band
                    // according to the baseline alignment.
                    final int oReq = alignedReq.baseline - req.baseline;
                    final int oBag = (int)(Math.max(0, allocated - blHeight) * blAlignment);
                    req.offset = oReq + oBag;
                    // The preferred size is cut to the room below the offset, but never under the
                    // minimum.
                    req.span = (int)Math.max(req.minimum, Math.min(req.preferred, allocated - req.offset));
                }
                else {
                    // Full cross size asks for everything and is then cut to the allocation; the
                    // minimum still wins over the allocation.
                    int span = (int)(crossSizeFull ? Integer.MAX_VALUE : req.preferred);
                    span = Math.max((int)req.minimum, Math.min(span, allocated));

                    // Example: allocation 100, span 40 and alignment 0.5 give offset 30; an
                    // oversize span gets offset 0.
                    req.offset = (int)(alignment * Math.max(0, allocated - span));
                    req.span = span;
                }
            }
        }
    }


    /**
     * Use compressed tiling when the section's span is below both its
     * requested and preferred sizes, expanded tiling otherwise.
     * @param sect section to lay out
     */
    void srCalculateTiledPositions(BloxSection sect) {
        // Expanded tiling is used once the span reaches either the requested or the preferred
        // size.
        if (sect.span >= sect.sizeInfo.requested || sect.span >= sect.sizeInfo.preferred) {
            expandedTiling(sect); 
        }
        else{
            compressedTiling(sect);
        }
    }


    /**
     * Space allocated is less than requested.
     * Every tiled element gives up the same fraction of the difference
     * between its preferred and minimum sizes.
     * 
     * @param sect section to adjust
     */
    void compressedTiling(BloxSection sect) {
        BloxSection.SectionReq sectReq = sect.sizeInfo;
        final double denom = sectReq.requested - sectReq.minimum;
        // The shortage is capped at requested minus minimum, so factor stays at most 1 and no
        // child is cut below its minimum. Example: requested 200, minimum 100 and span 150 give
        // factor 0.5, so a child of preferred 80 and minimum 40 gets 60.
        final double totalPlay = Math.min(sectReq.requested - sect.span, denom);
        // With no play at all every child keeps its preferred size.
        final double factor = denom == 0.0 ? 0.0 : totalPlay / denom;

        int nextOffset = sect.offset;
        // Right-to-left walks the children backwards so the last one starts at the section offset.
        for (BloxReq breq : bidi(sect.tiledData, leftToRight)) {
            final LayoutReq req = (LayoutReq)breq;

            req.offset = nextOffset;
            final double play = factor * (req.preferred - req.minimum);
            req.span = (int)(req.preferred - play);
            // Summed as long and clipped so huge spans cannot wrap the offset.
            nextOffset = (int)Math.min((long)nextOffset + req.span, Integer.MAX_VALUE);
        }
    }


    /**
     * Space allocated is at least the preferred size.
     * If the section has glue, the extra space (up to the section maximum)
     * is shared among the glue elements, each limited by its maximum, and the
     * other elements get their preferred sizes. Otherwise every element grows
     * in proportion to the difference between its maximum and preferred sizes.
     *
     * @param sect section to adjust
     */
    void expandedTiling(BloxSection sect) {
        BloxReq sectReq = sect.sizeInfo;
        // Space beyond the section maximum is left unused.
        double totalPlay = Math.min(sect.span, sectReq.maximum) - sectReq.preferred;
        double nextOffset = sect.offset;

        if (sect.sizeInfo.hasGlue) {
            int nGlue = 0;
            for (BloxReq req : sect.tiledData) {
                if (((LayoutReq)req).hasGlue) {
                    nGlue++;
                }
            }
            for (BloxReq breq : bidi(sect.tiledData, leftToRight)) {
                final LayoutReq req = (LayoutReq)breq;
                req.offset = (int)nextOffset;
                if (req.hasGlue) {
                    // Dividing the remaining play by the remaining glue count spreads the
                    // rounding: 100 among three gives 33, 33, 34. A child capped at its maximum
                    // leaves the rest to later glue. A glue child's span is its preferred size plus
                    // its share.
                    req.span = (int)Math.min(req.maximum, req.preferred + totalPlay / nGlue);
                    totalPlay -= req.span - req.preferred;
                    nGlue--;
                }
                else {
                    req.span = (int)req.preferred;
                }
                nextOffset += req.span;
            }
        }
        else {
            double playBigger = sectReq.maximum - sectReq.preferred;
            // Example: section preferred 200, maximum 400 and span 300 give factor 0.5, so a child
            // of preferred 50 and maximum 150 gets 100. A section with no room to grow keeps
            // preferred sizes.
            double factor = playBigger == 0.0 ? 0.0 : totalPlay / playBigger;

            for (BloxReq breq : bidi(sect.tiledData, leftToRight)) {
                final LayoutReq req = (LayoutReq)breq;
                req.offset = (int)nextOffset;
                // Truncating each excess may leave a few pixels unused at the end.
                final int excess = (int)(factor * (req.maximum - req.preferred));
                req.span = (int)Math.min((long)req.preferred + excess, req.maximum);

                nextOffset += req.span;
            }
        }
    }

}
