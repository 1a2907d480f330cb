/**
 * Links interface elements into a tree through parent and sibling pointers and moves focus through
 * it. enter, exit and tick recurse depth-first into active children only, and enter and exit lock
 * or unlock the given controller once per node they reach. findNext and findPrevious record the
 * start node in the static cursor and walk, wrapping at the root, until a Focusable can take focus
 * or the walk returns to the start. The walk direction lives in the static forward flag, which all
 * trees share.
 */
public abstract class UiNode
{
    public UiNode parent;
    public UiNode nextSibling;
    public UiNode prevSibling;
    public UiNode firstChild;
    public UiNode lastChild;
    private static boolean forward;
    private static UiNode cursor;
    
    public abstract boolean isActive();
    
    public abstract int getWidth();
    
    public abstract int getHeight();
    
    public abstract void setX(final int x);
    
    public abstract void setY(final int y);
    
    public UiNode() {
        parent = null;
        nextSibling = null;
        prevSibling = null;
        firstChild = null;
        lastChild = null;
    }
    
    public void enter(final Controller c) {
        UiNode.forward = true;
        if (c != null) {
            c.lock();
        }
        for (UiNode child = firstChild; child != null; child = child.nextSibling) {
            if (child.isActive()) {
                child.enter(c);
            }
        }
    }
    
    public void exit(final Controller c) {
        if (c != null) {
            c.unlock();
        }
        for (UiNode child = firstChild; child != null; child = child.nextSibling) {
            if (child.isActive()) {
                child.exit(c);
            }
        }
    }
    
    public void tick() {
        for (UiNode child = firstChild; child != null; child = child.nextSibling) {
            if (child.isActive()) {
                child.tick();
            }
        }
    }
    
    public final void addChild(final UiNode node) {
        // Children are prepended: firstChild is always the newest, lastChild stays the first one
        // added, and child loops run newest first.
        if (firstChild == null) {
            node.parent = this;
            node.prevSibling = null;
            node.nextSibling = null;
            firstChild = node;
            lastChild = node;
        }
        else {
            node.parent = this;
            node.prevSibling = null;
            node.nextSibling = firstChild;
            firstChild.prevSibling = node;
            firstChild = node;
        }
    }
    
    /**
     * forward keeps whatever the last search or enter left in it.
     */
    public final Focusable findNext() {
        UiNode.cursor = this;
        return this.searchNext(true);
    }
    
    // depth-first walk through the tree; stops when it comes back to the start node
    public final Focusable searchNext(final boolean search) {
        // The first call passes true so it is not stopped at once; any later arrival at the start
        // ends the walk with null.
        if (UiNode.cursor == this && !search) {
            return null;
        }
        if (UiNode.forward) {
            if (this instanceof Focusable) {
                // A Focusable that is already active or not enabled is disabled and passed over,
                // so the focused one loses focus as the walk leaves it.
                if (!((Focusable)this).active && ((Focusable)this).isEnabled()) {
                    ((Focusable)this).enable();
                    return (Focusable)this;
                }
                ((Focusable)this).disable();
            }
            if (firstChild != null) {
                return firstChild.searchNext(false);
            }
            if (nextSibling != null) {
                return nextSibling.searchNext(false);
            }
            if (parent != null) {
                UiNode.forward = false;
                return parent.searchNext(false);
            }
            return null;
        }
        else {
            // At the root the walk wraps, turning forward and starting again from the root's own
            // check.
            if (parent == null) {
                UiNode.forward = true;
                return this.searchNext(false);
            }
            if (nextSibling == null) {
                return parent.searchNext(false);
            }
            UiNode.forward = true;
            return nextSibling.searchNext(false);
        }
    }
    
    public final Focusable findPrevious() {
        UiNode.cursor = this;
        return this.searchPrevious(true);
    }
    
    public final Focusable searchPrevious(final boolean search) {
        if (UiNode.cursor == this && !search) {
            return null;
        }
        if (UiNode.forward) {
            if (this instanceof Focusable) {
                if (!((Focusable)this).active && ((Focusable)this).isEnabled()) {
                    ((Focusable)this).enable();
                    return (Focusable)this;
                }
                ((Focusable)this).disable();
            }
            // The mirror walk uses lastChild and prevSibling, but a parent is still checked before
            // its children, so the order is not the exact reverse of searchNext.
            if (lastChild != null) {
                return lastChild.searchPrevious(false);
            }
            if (prevSibling != null) {
                return prevSibling.searchPrevious(false);
            }
            if (parent != null) {
                UiNode.forward = false;
                return parent.searchPrevious(false);
            }
            return null;
        }
        else {
            if (parent == null) {
                UiNode.forward = true;
                return this.searchPrevious(false);
            }
            if (prevSibling == null) {
                return parent.searchPrevious(false);
            }
            UiNode.forward = true;
            return prevSibling.searchPrevious(false);
        }
    }
    
    static {
        UiNode.forward = true;
        UiNode.cursor = null;
    }
}
