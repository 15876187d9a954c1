package com.dorvara.mapview.layer.collision;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.TreeSet;

/** 
 * The Rect collision detection is using the line sweep algorithm to detect
 * intersections.
 * 
 */
public class RectCollision implements IRectCollisionDetect {
    /** Enum controlling the type of events used.  */
    enum EventType {
        /**
         * DUMMY marks pooled events that have not been set yet; detect() treats any non-ADD event
         * as a removal.
         */
        ADD, DELETE, DUMMY 
    }

    /**
     * Holds two events per added object, an ADD and a DELETE that share one segment. It is sorted
     * by x before sweeping.
     */
    private ArrayList<Event> events_;
    /**
     * Active segments ordered by vertical position. Segments whose vertical spans overlap compare
     * equal here.
     */
    private TreeSet<LineSegment> line_;
    /**
     * upper_ sorts before every real segment and lower_ after every one, so lower() and higher()
     * on the line never come back null.
     */
    private LineSegment upper_;
    private LineSegment lower_;
    /**
     * Pooled objects return to these caches only through clear().
     */
    private static EventCache cache_;
    private static LSCache lsCache_;

    /* Created lazily on first use and shared by all instances. */
    private EventCache getCache() {
        if (cache_ == null) {
            cache_ = new EventCache();
        }
        return cache_;
    }

    /* Created lazily on first use and shared by all instances. */
    private LSCache getLSCache() {
        if (lsCache_ == null) {
            lsCache_ = new LSCache();
        }
        return lsCache_;
    }

    /** 
     * So we don't need to constantly allocate every line segments, 
     * we create a cache for them. The idea is that we create them once and
     * then re-use them.
     */
    class LSCache {
        private LinkedList<LineSegment> obj_;

        public LSCache() {
            obj_ = new LinkedList<LineSegment>();
        }

        /**
         * The result still has to be filled in with set() before use.
         */
        public LineSegment get() {
            if (obj_.size() == 0) {
                return new LineSegment(null, null);
            }
            LineSegment curr = obj_.getFirst();
            obj_.removeFirst();
            return curr;
        }

        /**
         * push() adds at the front, so the most recently returned segment is handed out first.
         */
        public void put(LineSegment p) {
            obj_.push(p);
        }
    }
    
    /** 
     * So we don't need to constantly allocate every event, we create a cache
     * for them. The idea is that we create them once and then re-use them.
     */
    class EventCache {
        private LinkedList<Event> obj_;

        public EventCache() {
            obj_ = new LinkedList<Event>();
        }

        public Event get() {
            if (obj_.size() == 0) {
                return new Event(EventType.DUMMY, null);
            }

            Event curr = obj_.getFirst();
            obj_.removeFirst();
            return curr;
        }

        public void put(Event p) {
            obj_.push(p);
        }
    }

    /**
     *  The line segment holds the rect it was defined by and the object it is 
     *  associated with (in case we need to notify it on collisions).
     */
    class LineSegment implements Comparable<LineSegment> {
        private Rect rect_;
        private ICollisionNotifiable obj_;

        public LineSegment(Rect rect, ICollisionNotifiable obj) {
            this.rect_ = rect;
            this.obj_ = obj;
        }

        public LineSegment set(Rect rect, ICollisionNotifiable obj) {
            this.rect_ = rect;
            this.obj_ = obj;
            return this;
        }

        public int left() {
            return rect_.left;
        }

        public int right() {
            return rect_.right;
        }

        public int top() {
            return rect_.top;
        }

        public int bottom() {
            return rect_.bottom;
        }

        public Rect getRect() {
            return rect_;
        }

        public void notifyCollision() {
            if (obj_ != null) {
                obj_.notifyCollision();
            }
        }

        /**
         * Overlapping vertical spans compare 0. Spans that only touch are ordered instead: 0..10
         * against 10..20 gives -1.
         */
        public int compareTo(LineSegment ls) {
            if (this.top() >= ls.bottom()) {
                return this.bottom() == ls.top()? 0 : 1;
            } else if (this.bottom() <= ls.top()) {
                return this.top() == ls.bottom()? 0 : -1;
            } else {
                return 0;
            }
        }
    }

    class Event implements Comparable<Event> {
        private EventType type_;
        private LineSegment seg_;

        public Event(EventType type, LineSegment seg) {
            this.type_ = type;
            this.seg_ = seg;
        }

        /**
         * ADD sits at the left edge and DELETE at the right, so sorting sweeps from left to right.
         */
        public int pos() {
            return this.type_ == EventType.ADD? seg_.left() : seg_.right();
        }

        public Event set(EventType type, LineSegment seg) {
            this.type_ = type;
            this.seg_ = seg;
            return this;
        }

        public EventType getType() {
            return this.type_;
        }

        LineSegment getSegment() {
            return this.seg_;
        }

        /**
         * Equal positions tie, and Collections.sort is stable, so tied events keep their insertion
         * order.
         */
        public int compareTo(Event e) {
            if (this.pos() < e.pos()) {
                return -1;
            } else if (this.pos() > e.pos()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public RectCollision() {
        events_ = new ArrayList<Event>();
        line_ = new TreeSet<LineSegment>();
        // Zero-width rects at the extreme y values, so they never intersect a real rect.
        upper_ = new LineSegment(new Rect(0, Integer.MIN_VALUE, 0, Integer.MIN_VALUE), null);
        lower_ = new LineSegment(new Rect(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE), null);
    }

    public void addObject(ICollisionNotifiable obj, Rect rect) {
        LineSegment seg = getLSCache().get().set(rect, obj);
        events_.add(getCache().get().set(EventType.ADD, seg));
        events_.add(getCache().get().set(EventType.DELETE, seg));
    }

    /**
     * Only the object swept later is notified, and a colliding segment is never put on the line.
     * next == prev happens only when an active segment overlaps vertically. When intersect()
     * returns true it overwrites the caller's rect with the overlap.
     */
    public void detect() {
        if (events_.size() > 0) {
            Collections.sort(events_);
            // The sentinels must be on the line before the first lookup.
            line_.add(upper_);
            line_.add(lower_);
            
            for (Event e : events_) {    
                if (e.getType() == EventType.ADD) {
                    LineSegment low = line_.lower(e.getSegment());
                    LineSegment high = line_.higher(e.getSegment());
                    LineSegment next = line_.lower(high);
                    LineSegment prev = line_.higher(low);

                    // Checks against next and prev as well, in case one
                    // segment encloses another.
                    if ((e.getSegment().getRect().intersect(next.getRect()) || next == prev) || 
                         e.getSegment().getRect().intersect(prev.getRect())) {
                        e.getSegment().notifyCollision();
                    } else {
                        line_.add(e.getSegment());
                    }
                } else if (line_.floor(e.getSegment()) == e.getSegment()) {
                    // Removes only the segment itself: a collided one never went on the line, and
                    // remove() would take the segment it overlaps, which compares equal.
                    line_.remove(e.getSegment());
                }
            }
        }
    }

    /**
     * Each segment goes back once, through its ADD event, because the DELETE event shares it. The
     * line also drops the sentinels.
     */
    public void clear() {
        for (Event e : events_) {
            if (e.getType() == EventType.ADD) {
                getLSCache().put(e.getSegment());
            }
            getCache().put(e);
        }
        events_.clear();
        line_.clear();
    }
}
