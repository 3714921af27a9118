/*
 * Displays contacts in a RecyclerView and also observes RxJava ContactQuery results: each onNext
 * replaces the whole list with the query's contacts and redraws every row. Rows are inflated from
 * ContactRowBinding and filled by ContactViewHolder.bind. Subscription, error and completion
 * events are ignored, so the list keeps its last contents after the stream ends or fails.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.binding.ContactRowBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactQuery;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactViewHolder> implements io.reactivex.Observer<ContactQuery> {
    /**
     * Starts empty so getItemCount is 0 until the first query arrives, and the list is replaced by
     * reference on each onNext.
     */
    List<ContactDTO> contacts = new ArrayList<>();
    private final LayoutInflater inflater;

    public ContactListAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        ContactDTO contact = contacts.get(position);
        holder.bind(contact);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ContactRowBinding contactRowBinding = ContactRowBinding.inflate(inflater, parent, false);
        return new ContactViewHolder(contactRowBinding);
    }

    @Override
    public void onNext(ContactQuery t) {
        // The list is swapped rather than merged, so items from the previous query disappear.
        contacts = t.getContacts();
        notifyDataSetChanged();
    }

    @Override
    public void onSubscribe(io.reactivex.disposables.Disposable d) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
