/*
 * Holds a book row in the plain grid layout: it sizes and styles the row at construction, gives
 * the play button a pressed effect and, on each bind after the base update, shows a delete button
 * only for books that BookManager reports as downloaded. Tapping delete removes the book and
 * checks again, which hides the button.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.bookengine.BookManager;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;

public class BookViewHolder extends BaseItemViewHolder {

    private ImageView playBtn;
    private ImageView deleteButton;

    public BookViewHolder(ViewGroup parent, boolean useScaleFactor) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_book, parent, false), useScaleFactor, HolderType.BOOK);
        // Sizes and styles the row with the default format before any binding; update reapplies
        // the theme when the row or object brings a different format.
        applyTheme();
        playBtn = itemView.findViewById(R.id.play);
        Drawable drawable = parent.getResources().getDrawable(R.drawable.button_play);
        playBtn.setImageDrawable(new PressedEffectStateListDrawable(drawable));
        deleteButton = itemView.findViewById(R.id.delete);
    }

    @Override
    public void update(final int position, final CODESContentObject object, Row row) {
        super.update(position, object, row);

        updateDeleteButton(object.getId());
        // Replaced on each bind so the button acts on the book currently shown.
        deleteButton.setOnClickListener(v -> {
            BookManager.getInstance().deleteBook(object.getId());
            updateDeleteButton(object.getId());
        });
    }

    private void updateDeleteButton(String id) {
        boolean downloaded = BookManager.getInstance().isBookDownloaded(id);
        deleteButton.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }
}
