package es.lannerio.appvisadorcity.ui.activities;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import es.lannerio.appvisadorcity.R;

/**
 * A screen whose fragment in R.id.container starts activities and asks permissions through the
 * activity (ComplaintFragment, POIsFragment): their answers are handed on to that fragment.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests the fragment made itself carry codes above 16 bits and already reached it.
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment != null && requestCode <= 0xffff) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment != null && requestCode <= 0xffff) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
