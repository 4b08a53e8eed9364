/*
 * Runs the main screen. Each of the three mode rows opens a light fragment in the container
 * through showMode, the update row starts a manual update check, and the grid lists every theme
 * from ThemeRepository. onCreate also calls UpdateHelper.checkUpdate with false, and onResume
 * refreshes the update row's new-version dot. Grid actions return through onThemeAction, which
 * saves the theme and redraws its cell.
 */
package com.telrarex.flashlight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.telrarex.flashlight.c.ColorBlinkFragment;
import com.telrarex.flashlight.c.ImageBlinkFragment;
import com.telrarex.flashlight.c.MaxBrightnessFragment;
import com.telrarex.flashlight.soslight.R;
import com.telrarex.flashlight.theme.ThemeAdapter;
import com.telrarex.flashlight.theme.ThemeClickListener;
import com.telrarex.flashlight.theme.ThemeItem;
import com.telrarex.flashlight.theme.ThemeRepository;
import com.telrarex.flashlight.update.UpdateHelper;
import com.telrarex.flashlight.util.DeviceUtils;
import com.telrarex.flashlight.util.ViewUtils;
import com.telrarex.flashlight.view.ActionCallback;
import com.telrarex.flashlight.view.DxPreference;

import java.util.ArrayList;

/**
 * Main screen: the three light modes, the update check row and the themes grid.
 */
public class FlashLightActivity extends FragmentActivity implements ThemeClickListener {

    /**
     * Assigned in onCreate and read again in every onResume, which always follows onCreate.
     */
    private DxPreference checkUpdate;
    private GridView themesGrid;
    private ThemeAdapter themeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashlight);
        View root = findViewById(android.R.id.content);

        ViewUtils.bindItem(root, R.id.screen_light, R.string.mode_screen, new ActionCallback() {
            @Override
            public void onAction() {
                showMode(new MaxBrightnessFragment());
            }
        });
        ViewUtils.bindItem(root, R.id.police_lights, R.string.mode_police, new ActionCallback() {
            @Override
            public void onAction() {
                showMode(new ColorBlinkFragment());
            }
        });
        ViewUtils.bindItem(root, R.id.warning_light, R.string.mode_warning, new ActionCallback() {
            @Override
            public void onAction() {
                showMode(new ImageBlinkFragment());
            }
        });

        // findViewById is generic here, so the view is typed as DxPreference without a cast;
        // another view type under this id fails with ClassCastException.
        checkUpdate = findViewById(R.id.check_update);
        checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateHelper.checkForUpdate(FlashLightActivity.this, null);
            }
        });

        themesGrid = findViewById(R.id.gv_themes);
        themeAdapter = new ThemeAdapter(this, ThemeRepository.getInstance(this).getAllThemes());
        themeAdapter.setListener(this);
        themesGrid.setAdapter(themeAdapter);

        UpdateHelper.checkUpdate(this, false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, not once at create, so the dot follows what hasNewVersion
        // reports each time the screen comes back.
        checkUpdate.setNewTipDot(UpdateHelper.hasNewVersion(this));
    }

    private void showMode(Fragment fragment) {
        // replace removes any mode fragment already in the container, and addToBackStack(null)
        // lets Back undo the transaction and restore what the container held.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flashlight_activity_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Action 1 on a usable or try-only theme makes it the used one; nothing unlocks a theme here.
     */
    @Override
    public void onThemeAction(int themeId, int type) {
        ThemeRepository repository = ThemeRepository.getInstance(this);
        ThemeItem theme = repository.getTheme(themeId);
        // Only type 1 on an existing theme in state 1 or 3 gets past here; e.g. type 1 on a
        // state-2 theme, or type 2 on any theme, changes nothing.
        if (type != 1 || theme == null || (theme.getState() != 1 && theme.getState() != 3)) {
            return;
        }
        theme.setState(0);
        // The DeviceUtils.today() value is stored only when user data is empty, so a theme used
        // again keeps the value set the first time.
        if (TextUtils.isEmpty(theme.getUserData())) {
            theme.setUserData(DeviceUtils.today());
        }
        repository.saveTheme(theme);
        // Grid cells are indexed by position in getAllThemes, the list the adapter was built from,
        // so the id is matched to a position before the cell is refreshed.
        ArrayList<ThemeItem> themes = repository.getAllThemes();
        for (int position = 0; position < themes.size(); position++) {
            if (themes.get(position).getId() == themeId) {
                themeAdapter.refreshItemState(themesGrid, position);
            }
        }
    }
}
