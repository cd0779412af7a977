/*
 * One slider page showing a Destacat: its text, a background image, and an arrow with a tap action
 * when the item has a URL. The item is read from the arguments in onCreate, and onCreateView uses
 * it without a null check, so the fragment must be created with newInstance and a non-null item.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.Destacat;
import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * ScreenSlidePageFragment.
 */
public class ScreenSlidePageFragment extends Fragment {

  private static final String ARG_ITEM = "item";
  private Destacat item = null;

  /**
   * Constructor
   */
  public ScreenSlidePageFragment() {
  }

  /**
   * Factory.
   */
  public static ScreenSlidePageFragment newInstance(Destacat item) {
    ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
    Bundle                  bundle   = new Bundle();
    // putParcelable requires Destacat to be Parcelable; onCreate reads it back under the same key.
    bundle.putParcelable(ARG_ITEM, item);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      item = getArguments().getParcelable(ARG_ITEM);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
    TextView  txtText  = rootView.findViewById(R.id.txtText);

    ImageView imgArrow      = rootView.findViewById(R.id.imgArrow);
    ImageView imgBackground = rootView.findViewById(R.id.imgBackground);
    ImageView imgContrast   = rootView.findViewById(R.id.imgContrast);

    // Existe la URL
    boolean existsURL = (item.getUrl() != null && !TextUtils.isEmpty(item.getUrl()));

    // Flecha
    if (existsURL) {
      // TextUtils.isEmpty already treats null as empty, so the arrow and click handler appear only
      // for a non-empty URL.
      imgArrow.setVisibility(View.VISIBLE);
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getContext() != null) {
            // The page does not open the link itself. It sends a local broadcast whose action and
            // extra key are both BROADCAST_OPEN_URL, and whatever receiver is registered for it
            // handles the URL.
            Intent intent = new Intent(PCTUtils.BROADCAST_OPEN_URL);
            intent.putExtra(PCTUtils.BROADCAST_OPEN_URL, item.getUrl());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
          }
        }
      });
    } else {
      imgArrow.setVisibility(View.GONE);
    }

    // Valor de background
    if (Patterns.WEB_URL.matcher(item.getImage()).matches()) {
      // If the image string matches a web URL, Picasso loads it with the header drawable as
      // placeholder. Otherwise it is treated as a resource name and resolved through PCTUtils.
      // getImage must not be null, since matching a null string throws.
      Picasso.get().load(item.getImage()).placeholder(R.drawable.header).into(imgBackground);
    } else if (getContext() != null){
      imgBackground.setImageResource(PCTUtils.getDrawableResource(getContext(), item.getImage()));
    }

    txtText.setText(item.getText());

    // Contraste
    if (item.getText() != null && !item.getText().isEmpty()) {
      // The contrast overlay appears only when there is text. INVISIBLE keeps its space in the
      // layout.
      imgContrast.setVisibility(View.VISIBLE);
    } else {
      imgContrast.setVisibility(View.INVISIBLE);
    }

    return rootView;
  }
}
