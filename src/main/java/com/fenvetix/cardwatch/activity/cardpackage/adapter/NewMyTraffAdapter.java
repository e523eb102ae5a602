/*
 * Shows a list of bound cards in a RecyclerView, with no corner rounding. Each row shows the card
 * image at a 0.65 height-to-width ratio and a label when the card is the default one. Row clicks
 * and item moves reported through ItemTouchMoveListener both go to one MyItemClickListener. A
 * click finds its row through a position tag set on each bind.
 */
package com.fenvetix.cardwatch.activity.cardpackage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.cardpackage.ItemTouchMoveListener;
import com.fenvetix.platform.bean.MyCard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑卡列表Adapter
 */
public class NewMyTraffAdapter extends RecyclerView.Adapter implements ItemTouchMoveListener{
    private List<MyCard> cards;
    private Context context;
    private Picasso picasso;
    private int itemWidth;
    private MyItemClickListener itemClickListener;
    private int itemSpacing;

    public NewMyTraffAdapter(Context context, List<MyCard> cardList, int spacing, int width) {
        this.context = context;
        // A null list becomes an empty one; otherwise the caller's list object itself is kept, so
        // the caller and the adapter share it.
        if (cardList == null) {
            this.cards = new ArrayList<MyCard>();
        } else {
            this.cards = cardList;
        }
        itemSpacing = spacing;
        itemWidth = width;
        this.picasso = Picasso.with(context);
    }

    private MyViewHolder createViewHolder(ViewGroup parent) {
        // Rows reuse the bank card layout, which must hold the card_img and default_tag views.
        View view = LayoutInflater.from(context).inflate(R.layout.new_my_bank_adapter, parent, false);
        // The listener is captured here, so setItemClickListener must be called before rows are
        // created; holders made earlier keep the earlier, possibly null, listener.
        return new MyViewHolder(this, view, itemClickListener);
    }

    private void bindCard(MyViewHolder viewHolder, int position) {
        // The tag holds the position at bind time, which onClick reads back.
        viewHolder.itemView.setTag(position);
        if(cards.get(position).isDefault()){
            viewHolder.defaultLabel.setVisibility(View.VISIBLE);
        }else{
            viewHolder.defaultLabel.setVisibility(View.GONE);
        }
        // Height is 0.65 of the width, truncated, so a width of 500 gives 325 px; the same
        // drawable serves as both placeholder and error image.
        picasso.load(cards.get(position).getImageUrl())
                .resize(itemWidth, (int) (itemWidth * 0.65)).placeholder(R.drawable.new_my_bank_adapter_image_1)
                .error(R.drawable.new_my_bank_adapter_image_1)
                .into(viewHolder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((MyViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public boolean onItemMove(int from, int to) {

        // A listener must have been set before any move arrives; the move is always reported as
        // handled.
        itemClickListener.onItemMove(from,to);
        return true;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView defaultLabel;
        final NewMyTraffAdapter adapter;
        private MyItemClickListener listener;

        public MyViewHolder(NewMyTraffAdapter adapter,View view, MyItemClickListener listener) {
            super(view);
            this.adapter = adapter;
            this.listener = listener;
            view.setOnClickListener(this);
            imageView = (ImageView) view.findViewById(R.id.card_img);
            defaultLabel = (TextView) view.findViewById(R.id.default_tag);
        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                // Clicks arriving while no listener is set are ignored.
                this.listener.onItemClick((Integer) view.getTag());
            }
        }
    }

    public void setItemClickListener(MyItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }
    public interface MyItemClickListener{
        void onItemClick(int position);
        void onItemMove(int fromPosition,int toPosition);
    }
}
