package com.obroria.tools.ui.blox;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One or more adjacent objects (or "blox" -- same shape as
 * "box" with an "x" but not pronouncable as one word -- and for
 * consistency, all tiling related classes use that rather than "box")
 * that are laid out and allocated together. Blox
 * sections determine the division of allocated space among different
 * sets of objects.
 */
public abstract class BloxSection extends Blox.Note {
  private static final long serialVersionUID = 1L;
  
  protected static class SectionReq extends BloxReq {
    int nAdded = 0; // how many BloxReq's have been added
    double requested = 0; // requested size
    double avail = 0;   // allocated size

    @Override
    protected void plus(BloxReq other) {
      // When a section's totals are added to a type sum, this counts sections of that type.
      // planAllocations relies on that count to choose its branch.
      nAdded++;
      super.plus(other);
    }
  }

  /** create a Blox section that allocates a set number of pixels for objects in the section */
  public static AbsoluteSection absolute(int len) { return new AbsoluteSection(len); }

  /** create a Blox section that allocates a percentage of allocated space for objects in the section */
  public static PercentSection percent(int pct) { return new PercentSection(pct); }

  /** create a Blox section whose objects get at most their preferred size */
  public static ThinSection thin() { return new ThinSection(); }

  /** create a new Blox section for objects that get more or less the remaining space after other section types allocated */
  public static MainSection main() { return new MainSection(); }

  protected SectionReq sizeInfo = new SectionReq();

  /** size requirements of each object in section (all dimensions scaled to the same length) */
  protected ArrayList<BloxReq> tiledData = new ArrayList<>();

  SectionReq xSums; // cumulative size requests for this and all sections of same types
  protected int offset;
  protected int span;

  /**
   * Section objects come from the request list and may be reused across builds. Resetting here
   * keeps earlier objects and totals from accumulating. setXSums binds the type sum that later
   * receives this section's totals.
   */
  protected void prepareForSectionList(List parent) {
    tiledData = new ArrayList<>(10);
    sizeInfo = new SectionReq();
    setXSums(parent);
  }

  /**
   * Add efficient access to the sums of all sections of this type. This allows lookup of the totals for
   * one section type without iterating through the others.
   * @param all List of sections that gets called in constructor
   */
  protected abstract void setXSums(List all);

  protected double request(int available, BloxReq req) {
    return req.preferred;
  }

  /**
   * Find an allocation for the section. The section assumed to need the
   * amount of space requested in the request method above
   * @param mySums size request for sections of this type
   * @return allocated extent
   */
  protected double allocate(SectionReq mySums) {
    // Gives the section its share of the type's available space, capped at its own request and
    // raised to its minimum. Example: request 50, type avail 120, type requested 200 gives
    // 120*50/200 = 30, then max(minimum, 30).
    return Math.max(sizeInfo.minimum, Math.min(sizeInfo.requested,
        mySums.avail * sizeInfo.requested / mySums.requested));
  }

  /** Loggable name */
  public String toString() {
    return BloxReq.compID(this);
  }

  public static final DecimalFormat DXX = new DecimalFormat("0.00");

  public void debug(PrintStream dbg, BloxLayout.LayoutReq[] aligned) {
    dbg.println("    "+this+"\t\t"+sizeInfo+"\t\t    "+span+"@"+offset);
    for (BloxReq br : tiledData) {
      BloxLayout.LayoutReq cross = (BloxLayout.LayoutReq)BloxReq.findForComponent(br.comp, aligned);
      dbg.println("\t"+BloxReq.objectName(br)+" ("+BloxReq.treeAddress(br.comp)+")"+"\t"+br+"\t"+cross+"\t/"+DXX.format(cross.alignment)+"\t"+BloxReq.componentLoc(br.comp)+"\tbaseline:"+cross.baseline);
    }
  }

  /** a Blox section with a specific number of pixels -- objects that allocate "absolute" space will get this number or more */
  public static class AbsoluteSection extends BloxSection {
    private double extent;

    public AbsoluteSection(int exact) {
      super();
      this.extent = exact;
    }

    @Override
    protected double request(int available, BloxReq r) {
      // Never below the objects' combined minimum, even if the extent is smaller.
      return Math.max(r.minimum, extent);
    }

    @Override
    protected void setXSums(List all) {
      xSums = all.aSums;
    }

    /** get the "absolute" extent of this section */
    public double getExtent() {
      return extent;
    }

    /** set the "absolute" extent of this section */
    public void setExtent(double extent) {
      this.extent = extent;
      getParent().invalidate();
    }
  }

  /** a Blox section with a specific percentage of the parent interior space -- objects that allocate "percent" space request that percentage or more */
  public static class PercentSection extends BloxSection {
    private int percent;
    double want;

    public PercentSection(int p) {
      super();
      this.percent = p;
    }

    @Override
    protected double request(int available, BloxReq r) {
      // Example: 400 available at 25 percent wants 100.
      want = available * (percent / 100.0);
      return Math.max(r.minimum, want);
    }

    @Override
    protected void setXSums(List all) {
      xSums = all.pSums;
    }

    /** get the percentage of this section */
    public int getPercent() {
      return percent;
    }

    /** set the percentage of this section */
    public void setPercent(int percent) {
      this.percent = percent;
      getParent().invalidate();
    }
  }

  /** A Blox section whose objects get no more than they request (request/allocate default to preferred size) */
  public static class ThinSection extends BloxSection {
    @Override
    protected void setXSums(List all) {
      xSums = all.tSums;
    }
  }

  /** A Blox section that gets whatever is left */
  public static class MainSection extends BloxSection {
    @Override
    protected void setXSums(List all) {
      xSums = all.mSums;
    }

    @Override
    protected double allocate(SectionReq mySums) {
      // Unlike the base rule, there is no cap at the request, so main sections can grow past their
      // preferred size.
      return Math.max(sizeInfo.minimum, mySums.avail * sizeInfo.requested / mySums.requested);
    }
  }

  /** A list of BloxSections - and the information needed to allocate an extent for them */
  public static class List extends ArrayList<BloxSection> {
    SectionReq aSums = new SectionReq();
    SectionReq tSums = new SectionReq();
    SectionReq pSums = new SectionReq();
    SectionReq mSums = new SectionReq();

    protected List() {
      super();
    }

    /**
     * Build a List of BloxSection requests from a list of BloxComponent ones.  Sections
     * and their objects are built from contiguous items in the list of BloxComponent
     * requests.
     * @param compSizes ordered array of object size requests
     */
    public List(BloxReq[] compSizes) {
      // Objects before the first section marker fall into an implicit main section.
      BloxSection currSect = main();
      currSect.prepareForSectionList(this);
      for (BloxReq req : compSizes) {
        if (req.comp instanceof BloxSection) {
          // Only non-empty sections enter the list. A marker right after another marker, or at the
          // start, discards the empty current section.
          if (currSect.tiledData.size() > 0) { // if there's anything in it, start a new one
            add(currSect); // add the one we just finished adding to the list
            currSect.xSums.plus(currSect.sizeInfo);
          }
          currSect = (BloxSection)req.comp; // start a new section
          currSect.prepareForSectionList(this);
        } else {  // add the object to the current section
          currSect.tiledData.add(req);
          currSect.sizeInfo.plus(req);
        }
      }
      if (currSect.tiledData.size() > 0) { // don't add empty sections of whitespace
        add(currSect);  // make sure the current one gets added
        currSect.xSums.plus(currSect.sizeInfo);
      }
    }

    BloxReq getReq() {
      BloxReq val = new BloxReq();
      double aWant = 0, pPct = 0;
      for (BloxSection bs : this) {
        if (bs instanceof AbsoluteSection) aWant += ((AbsoluteSection)bs).getExtent();
        else if (bs instanceof PercentSection) pPct += ((PercentSection)bs).getPercent();
      }
      pPct /= 100.0;
      val.minimum = aSums.minimum + pSums.minimum + tSums.minimum + mSums.minimum;
      val.preferred = aWant + tSums.preferred + mSums.preferred;
      // Percent sections take pPct of the whole, so the rest must fit in (1-pPct) of it. Example:
      // 300 preferred elsewhere and 25 percent total gives 300/0.75 = 400; 100 percent or more
      // leaves no share to divide by, so the preferred size stays the sum.
      if (pPct > 0 && pPct < 1) val.preferred /= (1.0-pPct); // this is how much we'd need to provide for "percent" to work

      // The combined maximum is unbounded, so extra space is never refused.
      val.maximum = Integer.MAX_VALUE;
      return val;
    }

    /**
     * Set up requests for each Section of the stuff this tiles. Requests are initially preferred:
     * if there is enough room then everyone gets what they want. If not, use min as necessary, then
     * stretch between min/preferred if there is still room.
     * @param available space available for all sections
     * @return true if the allocations exactly fill the available space
     */
    boolean planAllocations(int available) {
      // An empty list leaves offsets, spans and avail untouched.
      if (size() == 0) return false;

      // initially, requests are all for preferred sizes
      aSums.requested = 0;
      tSums.requested = 0;
      pSums.requested = 0;
      mSums.requested = 0;
      for (BloxSection sect : this) { // make according to each Section's requested size policy
        double want = sect.request(available, sect.sizeInfo);
        sect.sizeInfo.requested = want;
        sect.xSums.requested += want;
      }

      if (mSums.nAdded > 0) {  // there is one or more general purpose section
        // Each check drops one more type from its policy request back to preferred or into the
        // leftover. Main absorbs the surplus first, then percent, then absolute. Example: 500
        // available with 100+50+100+150 = 400 wanted gives main 500-400+150 = 250.
        double totAreqTprefPreqMpref = aSums.requested + tSums.preferred + pSums.requested + mSums.preferred;
        if (available >= totAreqTprefPreqMpref) // we have enough space to give everyone what they want
          return allocate(available, aSums.requested, tSums.preferred, pSums.requested, available - totAreqTprefPreqMpref + mSums.preferred);

        double totAreqTprefPprefmPref = aSums.requested + tSums.preferred + pSums.preferred + mSums.preferred;
        if (available >= totAreqTprefPprefmPref) // got enough to give it an if-possible size
          return allocate(available, aSums.requested, tSums.preferred, available - totAreqTprefPprefmPref + pSums.preferred, mSums.preferred);

        double totAprefTprefPprefMPref = aSums.preferred + tSums.preferred + pSums.preferred + mSums.preferred;
        if (available >= totAprefTprefPprefMPref) // we have enough space to give everyone what they'd like
          return allocate(available, available - totAprefTprefPprefMPref + aSums.preferred, tSums.preferred, pSums.preferred, mSums.preferred);

      } else if (aSums.nAdded > 0 || tSums.nAdded > 0) { // there aren't any "main" sections, but probably some other stuff
        double totAreqTprefPpref = aSums.requested + tSums.preferred + pSums.preferred;
        if (available >= totAreqTprefPpref) // got enough to give it a preferred size
          return allocate(available, aSums.requested, tSums.preferred, available - totAreqTprefPpref + pSums.preferred, 0);

        double totAprefTprefPpref = aSums.preferred + tSums.preferred + pSums.preferred;
        if (available >= totAprefTprefPpref) // we have enough space to give everyone what they'd like
          return allocate(available, available - totAprefTprefPpref + aSums.preferred, tSums.preferred, pSums.preferred, 0);

      } else {  // only percent sections -- give all the space to them
        // Only percent sections exist here, so they split all the space and their minimums are not
        // checked.
        return allocate(available, 0, 0, available, 0);
      }

      // Reached only when no branch above fitted. Every type is placed the same fraction r of the
      // way from its minimum toward its preferred size. With min 100, pref 300 and 200 available,
      // r is 0.5. If available is below the minimum, r goes negative. If min equals pref, r stays
      // 0.
      double totMin = aSums.minimum + tSums.minimum + pSums.minimum + mSums.minimum;
      double totPref = aSums.preferred + tSums.preferred + pSums.preferred + mSums.preferred;

      double r = 0;
      if (totPref - totMin > 0) r = (available - totMin) / (totPref - totMin);  // interpolate between min and pref
      return allocate(available,
          aSums.minimum + r * (aSums.preferred - aSums.minimum),
          tSums.minimum + r * (tSums.preferred - tSums.minimum),
          pSums.minimum + r * (pSums.preferred - pSums.minimum),
          mSums.minimum + r * (mSums.preferred - mSums.minimum));
    }

    /**
     * Allocate space among the sections making up this tiling region. If we are thinking about width, the
     * returns "offset" and "span" will be start and extent on the left-right x-axis. If top-bottom, the
     * return values are starting point and height on y-axis. Call with the expectation that some
     * requests will be compromised. The relative sizes of requests will be assigned according to
     * the proportions available for their type.
     *
     * @param available space to allocate
     * @param absT "absolute"-type extent to allocate
     * @param thinT "thin"-type extent to allocate
     * @param pctT "percent"-type extent to allocate
     * @param mainT "main"-type (or general) extent to allocate
     * @return true if the allocations add up to the available space
     */
    boolean allocate(int available, double absT, double thinT, double pctT, double mainT) {
      // Checked only when assertions are enabled, and only in one direction: allocations must not
      // fall short of available.
      assert available - (absT+thinT+pctT+mainT) < 0.000000001; // allocations and available should match

      aSums.avail = absT;
      pSums.avail = pctT;
      tSums.avail = thinT;
      mSums.avail = mainT;

      int nextOffset = 0;
      for (BloxSection ss : this) {
        // Truncation to int means the spans can sum to less than available. Subtracting the grant
        // from xSums.avail and this section's request from xSums.requested makes the next section
        // of the same type share only what is left. Example: two main sections requesting 100 and
        // 300 with 600 available get 600*100/400 = 150, then 450*300/300 = 450.
        int alloc = (int)ss.allocate(ss.xSums);  // keeps preferreds or proportions of what's left
        ss.xSums.avail -= alloc;
        ss.xSums.requested -= ss.sizeInfo.requested;  // compensate-keep track for proportional stuff
        ss.span = alloc;
        // Offsets run in list order from 0 with no gaps between sections.
        ss.offset = nextOffset;
        nextOffset += ss.span;
      }

      // Exact match fails whenever truncation or raised minimums leave a gap or an overflow.
      return nextOffset == available;
    }
  }
}
