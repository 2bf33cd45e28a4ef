/*
 * Adapts RecyclerView's ItemTouchHelper to the contract. Each drag step and each swipe is
 * forwarded at once. When the gesture ends, the net move is reported a single time. The fields
 * dragFrom and dragTo carry state across the onMove calls of one gesture, and clearView resets
 * them for the next.
 */
package com.ralvilia.musiceditor.tools.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Touch callback of the selected-audio lists: dragging a row up or down moves it step by step,
 * swiping it sideways removes it, and the end of a drag reports where it started and ended.
 */
public class SwipeAndDragHelper extends ItemTouchHelper.Callback {

    public interface ActionCompletionContract {
        void onViewMoved(int oldPosition, int newPosition);

        void onViewSwiped(int position);

        void reallyMoved(int fromPosition, int toPosition);
    }

    private final ActionCompletionContract contract;
    /**
     * A value of -1 means no drag is under way; only the first onMove of a gesture sets it.
     */
    private int dragFrom = -1;
    private int dragTo = -1;

    public SwipeAndDragHelper(ActionCompletionContract contract) {
        this.contract = contract;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        if (dragFrom == -1) {
            dragFrom = viewHolder.getAdapterPosition();
        }
        dragTo = target.getAdapterPosition();
        contract.onViewMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        contract.onViewSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag that comes back to its start, say 2 to 3 and then back to 2, ends with both
        // fields at 2 and reports nothing; a plain swipe leaves both at -1.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            contract.reallyMoved(dragFrom, dragTo);
        }
        dragFrom = dragTo = -1;
    }
}
