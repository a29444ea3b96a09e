/*
 * Supplies CollectionActivity's views on demand: kind 0 yields the adapter from provideAdapter,
 * and any other kind yields the RecyclerView from provideRecyclerView. Each invoke calls the
 * provider again, since nothing is cached here.
 */
package dev.ralvirex.frames.ui.activities;

public final /* synthetic */ class CollectionActivitySupplier implements kotlin.jvm.functions.Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ CollectionActivity activity;

    public CollectionActivitySupplier(CollectionActivity collectionActivity, int kind) {
        this.kind = kind;
        this.activity = collectionActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return CollectionActivity.provideAdapter(this.activity);
            default:
                return CollectionActivity.provideRecyclerView(this.activity);
        }
    }
}
