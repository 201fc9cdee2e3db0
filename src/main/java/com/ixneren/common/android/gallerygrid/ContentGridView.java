/*
 * Shows a vertical list of mixed rows in a RecyclerView. Each RowData reports a row type whose id
 * becomes the view type, the creator for that type builds a holder, and the data object then binds
 * itself into it. Every public setter rewrites the adapter's single row list and calls
 * notifyDataSetChanged, so any change rebinds all visible rows.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that can display various types of content, based on rows.
 *
 */
public class ContentGridView extends RecyclerView {
	
	/**
	 * The field initializer runs after the RecyclerView constructor returns and before init, so
	 * the adapter already exists when init attaches it.
	 */
	private RowsAdapter adapter = new RowsAdapter();
	
	public ContentGridView(Context context) {
		super(context);
		init(context);
	}

	public ContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
    }

	private void init(Context context) {
        LayoutManager layoutManager = new LinearLayoutManager(context);
		setLayoutManager(layoutManager);
		setAdapter(adapter);
	}
	
	/**
	 * Set the rows to be displayed
	 * @param rows
	 */
	public void setRows(List<RowData> rows) {
		adapter.setRows(rows);
	}

	/**
	 * Set a single row to be displayed
	 * @param rowData
	 */
	public void setRow(RowData rowData) {
		// Edits the adapter's list in place, so this one row replaces everything shown.
		List<RowData> rows = adapter.rows;
		rows.clear();
		rows.add(rowData);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Add rows at the end
	 * @param rows
	 */
	public void addRows(List<RowData> rows) {
		adapter.rows.addAll(rows);
		adapter.notifyDataSetChanged();
	}

    public class RowsAdapter extends RecyclerView.Adapter<RowViewHolder> {

        private List<RowData> rows = new ArrayList<RowData>();

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the id returned by getItemViewType, so the creator comes from the same
            // row type as the data at that position.
            RowViewHolderCreator holderCreator = RowTypes.getRowTypeById(viewType).getRowViewHolderCreator();
            RowViewHolder holder = holderCreator.createView(parent);
            return holder;
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            RowData rowData = rows.get(position);
            rowData.bindView(holder);

            View itemView = holder.rowView;
            // getPaddingTop and getPaddingBottom resolve to the enclosing grid, so each row takes
            // the grid's vertical padding and keeps its own side padding.
            itemView.setPadding(itemView.getPaddingLeft(), getPaddingTop(),itemView.getPaddingRight(), getPaddingBottom());
            LayoutParams layoutParams = (LayoutParams)itemView.getLayoutParams();
            // Only the top margin comes from the row data. The cast requires the row view to carry
            // RecyclerView layout params.
            layoutParams.setMargins(layoutParams.leftMargin,rowData.getMarginTop(),layoutParams.rightMargin,layoutParams.bottomMargin);

            // Runs last, so the listener sees the row after its content, padding and margin are
            // applied.
            RowData.OnBindListener onAddListener = rowData.getOnBindListener();
            if (onAddListener != null) {
                onAddListener.onBind(holder.rowView);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            RowData rowData = rows.get(position);
            return rowData.getRowType().getId();
        }

        public void setRows(List<RowData> rows) {
            // Copies the given rows into the adapter's own list, so later edits to the caller's
            // list are not seen.
            this.rows.clear();
            this.rows.addAll(rows);
            notifyDataSetChanged();
        }
    }
}
