/*
 * Holds a book row in the detailed layout: it inflates item_row_book, gives the play button a
 * pressed effect and styles item_layout after each base update. A delete button is visible only
 * while BookManager reports the book downloaded; tapping it deletes the book and checks again,
 * which hides the button.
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
import com.prinorix.ui.view.custom.RoundRectLayout;

public class BookDetailsViewHolder extends DetailsBaseItemViewHolder {

    /**
     * Field initializers run after the super constructor, so itemView is already set here.
     */
    private ImageView playBtn = itemView.findViewById(R.id.play);
    private ImageView deleteButton;

    public BookDetailsViewHolder(ViewGroup parent, boolean useScaleFactor) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_book, parent, false), HolderType.BOOK);
        Drawable drawable = parent.getResources().getDrawable(R.drawable.button_play);
        playBtn.setImageDrawable(new PressedEffectStateListDrawable(drawable));
        deleteButton = itemView.findViewById(R.id.delete);
    }

    @Override
    public void update(int position, CODESContentObject object, Row row) {
        super.update(position, object, row);
        RoundRectLayout itemLayout = itemView.findViewById(R.id.item_layout);
        applyThemeForImageLayout(itemLayout);

        updateDeleteButton(object.getId());
        // Re-set on every bind so the button deletes the book now shown, not one from an earlier
        // binding.
        deleteButton.setOnClickListener(v -> {
            BookManager.getInstance().deleteBook(object.getId());
            updateDeleteButton(object.getId());
        });
    }

    private void updateDeleteButton(String id) {
        // Visibility follows BookManager's download state each time this is called.
        boolean downloaded = BookManager.getInstance().isBookDownloaded(id);
        deleteButton.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }
}
