/*
 * Lists saved audio folders from Constants.getCreationModel in a RecyclerView and requests storage
 * permission, creating the app folders once it is held. Tapping a row opens FolderWiseFile for a
 * result. When that screen returns, the row's file count drops by the number it reports as
 * deleted. Permission results pass through EasyPermissions, and a denial leads to the app settings
 * dialog.
 */
package com.ralvilia.musiceditor.tools.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralvilia.musiceditor.tools.R;
import com.ralvilia.musiceditor.tools.adapters.CategoryAdapter;
import com.ralvilia.musiceditor.tools.interfaces.RecyclerItemClick;
import com.ralvilia.musiceditor.tools.models.CreationModel;
import com.ralvilia.musiceditor.tools.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SavedMp3 extends AppCompatActivity implements RecyclerItemClick, EasyPermissions.PermissionCallbacks

{
    Toolbar toolbar;
    ArrayList<CreationModel> creationModelArrayList;
    RecyclerView creationview;
    CategoryAdapter categoryAdapter;
    /**
     * Used only in the denial check. The request itself uses Constants.perms.
     */
    String[] permissons = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // init starts the permission request and setupView builds the list right after, without
        // waiting for the user's answer.
        init();
        setToolbar();
        setupView();

    }


    private void setupView() {
        setAdapter();
    }

    private void setAdapter() {
        // Replaces the empty list made in init. onClick and onActivityResult index into this same
        // list, which the adapter shows.
        creationModelArrayList = Constants.getCreationModel(getApplicationContext());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        creationview.setLayoutManager(mLayoutManager);
        categoryAdapter = new CategoryAdapter(getApplicationContext(), creationModelArrayList, this);
        creationview.setAdapter(categoryAdapter);
    }

    private void setToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Audio Collections");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void init() {
        creationModelArrayList = new ArrayList<>();
        creationview = (RecyclerView) findViewById(R.id.creationview);
        methodRequiresStoragePermission();

    }

    @Override
    public void onClick(int postion) {
        Intent folderIntent = new Intent(this, FolderWiseFile.class);
        // Besides the folder and title, the row position is sent as "Pos" so the result can update
        // the same row.
        folderIntent.putExtra(Constants.FILE_PATH, creationModelArrayList.get(postion).getFolderName());
        folderIntent.putExtra(Constants.TITLE_OF_FOLDER, creationModelArrayList.get(postion).getTiltle());
        folderIntent.putExtra("Pos", postion);
        folderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(folderIntent, Constants.CREATION_CODE);
    }

    @Override
    public void deleteSize(int value, boolean isDeleteAnyFile) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the folder screen that carry data are handled. Missing extras default
        // to 0, which means nothing is subtracted and row 0 is targeted.
        if (requestCode == Constants.CREATION_CODE && data != null) {
            int deletedCount = data.getIntExtra(Constants.DELETE_TOTAL, 0);
            int pos = data.getIntExtra("Pos", 0);
            if (creationModelArrayList != null) {
                // Lowers the stored count by the number deleted. Example: 5 files with 2 deleted
                // leaves 3. The row at pos must still exist in the list.
                creationModelArrayList.get(pos).setLength(creationModelArrayList.get(pos).getLength() - deletedCount);
                categoryAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * EasyPermissions runs this method again once the permissions for STORAGE_PERMISIION are
     * granted, so the folders get created then.
     */
    @AfterPermissionGranted(Constants.STORAGE_PERMISIION)
    private void methodRequiresStoragePermission() {
        if (EasyPermissions.hasPermissions(this, Constants.perms)) {
            Constants.MakeFirstTimeDirectory();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.storage_permission), Constants.STORAGE_PERMISIION, Constants.perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the answer to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Opens the settings dialog if any permission was denied permanently, or if either storage
        // permission in permissons is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) || EasyPermissions.somePermissionDenied(this, permissons)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onClickPlay(int position, boolean is_play) {

    }

    @Override
    public void updateIfPlayedPosition(int position) {

    }
}
