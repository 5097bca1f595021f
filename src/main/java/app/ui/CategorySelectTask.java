/*
 * A Runnable holding the arguments for one fetch; run asks the shell to load the category's items
 * into the poster adapter, either as series or not.
 */
package app.ui;

/**
 * Kind 1: loads the category whose button kept focus for 200 ms, as a click on it would.
 */
public final class CategorySelectTask implements Runnable {
    public final CategoryAdapter owner;
    public final boolean isSeries;
    public final String categoryId;
    public final PosterAdapter sink;
    public final int kind;

    public CategorySelectTask(CategoryAdapter owner, boolean isSeries, String categoryId, PosterAdapter sink, int kind) {
        this.owner = owner;
        this.isSeries = isSeries;
        this.categoryId = categoryId;
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public void run() {
        // sectionQuery was already set by the focus listener.
        owner.shell.fetchCategory(isSeries, categoryId, sink);
    }
}
