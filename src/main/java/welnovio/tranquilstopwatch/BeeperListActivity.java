/*
 * Loads the stored entries into a RecyclerView and acts as both the host and the callbacks for its
 * rows. Every add, edit or delete builds a new copy of the list and passes it through store, which
 * writes preferences and submits it to the adapter. Because the current list is never changed in
 * place, the list last submitted is not altered behind the adapter.
 */
package welnovio.tranquilstopwatch;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import beeper.BeeperAdapter;
import beeper.BeeperCallbacks;
import beeper.BeeperHost;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

import listeners.NavigationClickListener;

import model.Beeper;

/**
 * Beeper list screen. The entries are stored in the default preferences; every change stores a
 * new list and hands it to the adapter.
 */
public final class BeeperListActivity extends AppCompatActivity
        implements BeeperHost, BeeperCallbacks {

    public BeeperAdapter adapter;

    public List<Beeper> beepers;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.beeper_list_activity);
        final MaterialToolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(3, this));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This activity is passed twice: once as the host for edits and once as the callbacks for
        // deletes.
        this.adapter = new BeeperAdapter(this, this);
        final RecyclerView list = this.findViewById(R.id.beeper_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(this.adapter);
        // A changed row is bound again in place, so the field being edited keeps its focus.
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        // beepers must be set here, before any add, update or delete, because each of them copies
        // it.
        this.beepers = Beeper.readAll(this.prefs(), this.getString(R.string.beepers_key));
        this.adapter.submitList(this.beepers);

        this.findViewById(R.id.add_beeper).setOnClickListener(v -> this.addBeeper());
    }

    // A new entry is on, with every field empty so the scheduler's defaults apply.
    public final void addBeeper() {
        // Starts at 1 and takes one past the largest id. Ids 1, 4 and 2 give 5, and an empty list
        // gives 1.
        long id = 1;
        for (Beeper b : this.beepers) {
            id = Math.max(id, b.id + 1);
        }
        final List<Beeper> next = new ArrayList<>(this.beepers);
        next.add(new Beeper(id, true));
        this.store(next);
    }

    @Override
    public final void updateBeeper(Beeper updated) {
        final List<Beeper> next = new ArrayList<>(this.beepers);
        // Replaces by id and keeps the position; an id not in the list changes nothing, but the
        // list is still stored.
        next.replaceAll(b -> b.id == updated.id ? updated : b);
        this.store(next);
    }

    @Override
    public final void deleteBeeper(long id) {
        final List<Beeper> next = new ArrayList<>(this.beepers);
        // Removes every entry with that id; if none is found, the same list is still stored.
        next.removeIf(b -> b.id == id);
        this.store(next);
    }

    public final void store(List<Beeper> next) {
        // The field is set first, so an edit that arrives later copies this list and not the old
        // one.
        this.beepers = next;
        Beeper.writeAll(this.prefs(), this.getString(R.string.beepers_key), next);
        this.adapter.submitList(next);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
