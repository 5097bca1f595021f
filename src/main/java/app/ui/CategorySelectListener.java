/*
 * Reacts to a chosen category id by filling the results adapter and the status text. Switching
 * away from the unlocked category locks adult content again, and the search entry only shows a
 * prompt. Every other id hides the search box, clears pendingAction and makes both lists focusable
 * again. It then shows favorites, starts a background A–Z load, shows an empty locked placeholder
 * for an adult category, or starts an async channel search.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

public final class CategorySelectListener implements StringCallback {

    public final Shell shell; public final TextView statusView; public final EditText searchBox; public final RecyclerView itemList; public final RecyclerView categoryList; public final StreamAdapter resultsSink; public final CategoryAdapter2 categoryResolver;
    public CategorySelectListener(Shell shell, TextView statusView, EditText searchBox, RecyclerView categoryList, RecyclerView itemList, StreamAdapter resultsSink, CategoryAdapter2 categoryResolver) {
        this.shell = shell; this.statusView = statusView; this.searchBox = searchBox; this.categoryList = categoryList; this.itemList = itemList; this.resultsSink = resultsSink; this.categoryResolver = categoryResolver;
    }
    @Override public void accept(String id) {
        // re-trava adultos ao trocar de categoria
        if (shell.adultUnlocked && !shell.unlockedCategoryId.equals(id)) shell.adultUnlocked = false;
        // The early return leaves the search box, pendingAction and list focus settings as they
        // were.
        if ("__search__".equals(id)) { statusView.setText("🔍 Aperte OK para buscar"); return; }
        searchBox.setVisibility(View.GONE); shell.pendingAction = null;
        categoryList.setFocusable(true); itemList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // An empty favorites list shows a hint instead of a count. For example, three favorites
        // show "3 favoritos".
        if ("__favs__".equals(id)) { ArrayList fs = shell.loadChannelFavorites(); resultsSink.setStreams(fs); statusView.setText(fs.isEmpty() ? "Nenhum favorito — aperte ♥ assistindo um canal" : fs.size() + " favoritos"); }
        else if ("__az__".equals(id)) { statusView.setText("Carregando A–Z…"); new Thread(new SwitchRunnable(shell, resultsSink, statusView, 6)).start(); }
        else if (Shell.isAdultTitle(categoryResolver.findCategoryName(id)) && !shell.adultUnlocked) { resultsSink.setStreams(new ArrayList<>()); statusView.setText("🔒 Categoria adulta — aperte OK e digite a senha (padrão 0000)"); }
        else { statusView.setText("Carregando…"); shell.searchChannelsAsync(id, resultsSink, statusView, null); }
    }

}
