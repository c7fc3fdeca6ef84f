/*
 * Wraps the command_item_layout resource, whose root is a MaterialCardView that also serves as the
 * com1Cart field, plus two buttons and title and description text. The inflate overloads inflate
 * the layout and pass it to bind. bind casts the root, looks up the four children by ID and
 * throws, naming the first one that is missing.
 */
package com.app.rtt.viewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.rtt.viewer.R;
import com.google.android.material.card.MaterialCardView;

public final class CommandItemLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the same object as rootView, because the root card carries this ID.
   */
  @NonNull
  public final MaterialCardView com1Cart;

  @NonNull
  public final Button command;

  @NonNull
  public final Button command2;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private CommandItemLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView com1Cart, @NonNull Button command, @NonNull Button command2,
      @NonNull TextView description, @NonNull TextView title) {
    this.rootView = rootView;
    this.com1Cart = com1Cart;
    this.command = command;
    this.command2 = command2;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommandItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommandItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.command_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommandItemLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a MaterialCardView throws
      // ClassCastException before id is ever assigned.
      MaterialCardView com1Cart = (MaterialCardView) rootView;

      // The first ID assignment comes after the cast, so every break that follows has a real ID to
      // report.
      id = R.id.command;
      Button command = ViewBindings.findChildViewById(rootView, id);
      if (command == null) {
        break missingId;
      }

      id = R.id.command2;
      Button command2 = ViewBindings.findChildViewById(rootView, id);
      if (command2 == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root card is passed both as the getRoot value and as com1Cart.
      return new CommandItemLayoutBinding((MaterialCardView) rootView, com1Cart, command, command2,
          description, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
