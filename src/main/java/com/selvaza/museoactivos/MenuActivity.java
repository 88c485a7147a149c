/*
 * Shows the main menu after sign-in and sends the user to the capture, inventory or discard flows.
 * The inventory and discard tiles open a full-screen picker that reads session headers from the
 * Realtime Database under the configured customer node. The picker fills its list once the number
 * of children added matches the count from a value listener. Confirming a row starts the next
 * activity with that session's ID and description. mHead, mHeadListener and mSessionListener are
 * shared by both lookups and by stopListening. On each resume a background task fetches a version
 * file, and a higher version code starts an APK download that is signature-checked before the
 * installer opens.
 */
package com.selvaza.museoactivos;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaza.museoactivos.adapters.InventarioAdapter;
import com.selvaza.museoactivos.adapters.SessionAdapter;
import com.selvaza.museoactivos.classes.InventarioClass;
import com.selvaza.museoactivos.classes.SessionClass;
import com.selvaza.museoactivos.helpers.ConfigClass;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

public class MenuActivity extends AppCompatActivity {

    ImageView mIvInventario, mIvCapturar, mIvDescarte;
    Button mBtLogOut, mBtNo, mBtSi;
    TextView mTvQuest, mTvEmail;
    FirebaseDatabase mDb;
    FirebaseAuth myAuth;
    ListView mLvInventario;
    Dialog listDialog, confirmDialog;
    AlphaAnimation buttonClick;
    /**
     * Inventory sessions for the picker. Each head value event clears it, the child listener
     * refills it, and it is then reversed so the last child delivered is shown first.
     */
    ArrayList<InventarioClass> aInventario ;
    /**
     * Discard sessions, filled the same way as aInventario but holding SessionClass items.
     */
    ArrayList<SessionClass> aDescarte ;
    ConfigClass configClass;
    ProgressBar progressBar;
    /**
     * Customer node name from ConfigClass, used as the first path segment of both database
     * lookups.
     */
    String sCompany;
    StrictMode.VmPolicy.Builder builder;
    /**
     * lChildren is the head node's child count from the latest value event, and lchild counts the
     * children parsed since then. The adapter is attached when the two are equal. For example,
     * with 3 children the third onChildAdded makes lchild 3, so the list is reversed and shown.
     */
    long lChildren, lchild;
    /**
     * Scratch values written by getData, which keeps the values read last.
     */
    String sApprovedBy, sCreatedBy, sDateApproved, sDateCreated, sDescription, sID, sLastCapture, sPeriod, sStatus;
    /**
     * Head node of the current picker. Both listeners on it are kept in fields so that
     * stopListening, and the next value event, can remove them.
     */
    DatabaseReference mHead;
    ValueEventListener mHeadListener;
    ChildEventListener mSessionListener;
    /**
     * Non-null while an update download is pending. While it is set, checkNewVer starts no second
     * download, and onDestroy unregisters it if the download has not finished.
     */
    BroadcastReceiver onComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A failed instance lookup is only logged, and mDb and myAuth then stay null.
        try {
            mDb = FirebaseDatabase.getInstance();
            myAuth = FirebaseAuth.getInstance();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Installs a VM policy from a fresh builder with no detections set. The builder stays in a
        // field because updateApp calls it again.
        builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Tap feedback shared by every button: a fade from half to full opacity lasting 80 ms,
        // starting after 100 ms.
        buttonClick = new AlphaAnimation(0.5f, 1.0f);
        buttonClick.setDuration(80);
        buttonClick.setStartOffset(100);

        mBtLogOut = findViewById(R.id.btLogOut);
        mIvCapturar = findViewById(R.id.ivCapturar);
        mIvInventario = findViewById(R.id.ivInventario);
        mIvDescarte = findViewById(R.id.ivDescarte);
        aInventario = new ArrayList<>();
        mTvEmail = findViewById(R.id.tvEmail);
        aDescarte = new ArrayList<>();
        configClass = new ConfigClass();
        listDialog = new Dialog(this);
        confirmDialog = new Dialog(this);
        progressBar = findViewById(R.id.progressBar);
        // Hidden at start. SelectSession later points this field at the picker's own progress bar.
        progressBar.setVisibility(View.INVISIBLE);
        sCompany = configClass.customer;



        // A failure here, such as having no signed-in user, is swallowed, and the email label
        // keeps its layout text.
        try{
            setTitle("Control de Activos - v1.1.91");
            mTvEmail.setText(String.valueOf(myAuth.getCurrentUser().getEmail()));
        }catch (Exception e){

        }

        mBtLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                showDialog();

            }
        });


        mIvCapturar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    view.startAnimation(buttonClick);
                    // Capture opens FloorActivity with only a type extra and no session ID or
                    // title.
                    Intent intent = new Intent(MenuActivity.this, FloorActivity.class);
                    intent.putExtra("type", "Capturar Nuevos");
                    startActivity(intent);

            }
        });

        mIvInventario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                // The string passed here decides which lookup fills the picker and which activity
                // a confirmed row opens.
                SelectSession("Inventario");

            }
        });

        mIvDescarte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                SelectSession("Descarte");
            }
        });


    }




    /**
     * Builds a new Dialog on every call, but reuses the three view fields, which now point at the
     * newest dialog's views.
     */
    private void showDialog(){
        Dialog d = new Dialog(this);
        d.setTitle("Cerrar sesión");
        d.setContentView(R.layout.quest);
        mTvQuest = d.findViewById(R.id.tvQuest);
        mBtSi = d.findViewById(R.id.btYes);
        mBtNo = d.findViewById(R.id.btNo);
        mTvQuest.setText("¿Estas seguro de querer cerrar su sesión?");


        mBtSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out, opens the login activity, then finishes so the menu is no longer on
                // the back stack.
                FirebaseAuth.getInstance().signOut();

                Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                startActivity(intent);
                d.dismiss();
                finish();
            }
        });

        mBtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

            }
        });


        d.show();
    }

    //Muestra la lista de sesiones de inventario o descarte para elegir una

    private void SelectSession(String sType) {
        // listDialog and confirmDialog are reused across calls. setContentView replaces their
        // layout each time, so the list view, cancel button and progress bar are fetched again
        // from the new content.
        listDialog.setContentView(R.layout.lista_inventario);
        listDialog.setCancelable(false);
        Window window = listDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        mLvInventario = listDialog.findViewById(R.id.lvInventarios);
        Button mBtCancel = listDialog.findViewById(R.id.btCancel);
        // From here on, progressBar refers to the picker's bar, which the lookup callbacks hide
        // once the list is shown or found empty.
        progressBar = listDialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Any type other than "Inventario" loads discard sessions.
        if (sType.equals("Inventario")){
            InventoryLookUp();
        }else {
            DiscardLookUp();
        }

        //Confirmar la selección del item
        mLvInventario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Description and ID are read back from the tapped row's text views, not from the
                // backing list.
                TextView mTxtDescription = view.findViewById(R.id.tvDescription);
                String description = mTxtDescription.getText().toString();
                TextView mTxtID = view.findViewById(R.id.tvID);
                String id = mTxtID.getText().toString();



                // The confirm dialog also cannot be cancelled, so it closes only through its two
                // buttons.
                confirmDialog.setContentView(R.layout.confirm_selection);
                confirmDialog.setCancelable(false);
                Window window = confirmDialog.getWindow();
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);

                Button mBtCancel = confirmDialog.findViewById(R.id.btCancel);
                Button mBtConfirm = confirmDialog.findViewById(R.id.btConfirm);
                TextView mTxtDescrip = confirmDialog.findViewById(R.id.tvDescription);
                mTxtDescrip.setText(description);

                mBtConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
            /*
              Mandar a la siguiente actividad la información del inventario para que corresponda.
             */
                        if (sType.equals("Inventario")){
                            // An inventory session goes to FloorActivity under the keys jobid and
                            // jobtitle.
                            Intent intent = new Intent(MenuActivity.this, FloorActivity.class);
                            intent.putExtra("jobid", id);
                            intent.putExtra("jobtitle", description);
                            intent.putExtra("type", sType);
                            startActivity(intent);
                        }else {
                            // A discard session goes straight to SessionInventarioActivity with
                            // both location extras set to "N/A".
                            Intent intent = new Intent(MenuActivity.this, SessionInventarioActivity.class);
                            intent.putExtra("subUbiName", "N/A");
                            intent.putExtra("ubiName", "N/A");
                            intent.putExtra("tipo", sType);
                            intent.putExtra("name", description);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }

                        // Both dialogs close after the launch. Dismissing listDialog runs its
                        // dismiss listener, which detaches the database listeners.
                        if (listDialog.isShowing()){
                            listDialog.dismiss();
                        }
                        if (confirmDialog.isShowing()){
                            confirmDialog.dismiss();
                        }
                    }
                });

                mBtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();


                    }
                });

                confirmDialog.show();

            }
        });


        mBtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing here also triggers stopListening through the dismiss listener.
                listDialog.dismiss();

            }
        });

        // Closing the picker removes its session listeners, so none of them fires once it is gone.
        listDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stopListening();
            }
        });

        listDialog.show();
    }

    /**
     * Loads discard session headers into aDescarte. It mirrors InventoryLookUp, but builds
     * SessionClass items and reads the discard path.
     */
    private void DiscardLookUp(){

        // Path is customer/datos/descarte/general/head. This overwrites mHead, so the picker only
        // follows the node opened last.
        mHead = mDb.getReference().child(sCompany).child("datos/descarte/general/").child("head");
        mHeadListener = mHead.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                lChildren = snapshot.getChildrenCount();
                lchild = 0;
                // Count and list are reset on each value event, because the head node is delivered
                // again on every change. The previous child listener is removed, so only the new
                // one replays the children into the list.
                aDescarte.clear();
                // With no children, the bar is hidden and a toast is shown. A child listener is
                // still attached below, so later children are picked up.
                if (lChildren == 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(MenuActivity.this, "No hay datos, consultar con el administrador", Toast.LENGTH_SHORT).show();
                }

                // Removing the old child listener stops it from adding a second copy of every
                // child to the list that was just cleared.
                if (mSessionListener != null) mHead.removeEventListener(mSessionListener);
                // A newly added child listener first replays every existing child, then reports
                // new ones, so the list is rebuilt from scratch.
                mSessionListener = mHead.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                        // Only children that have nested values are parsed and counted. A leaf
                        // child hides the bar and shows a toast, and because it is not counted,
                        // lchild stays below lChildren and the list is not attached.
                        if (snapshot.hasChildren()){
                            SessionClass item = snapshot.getValue(SessionClass.class);
                            lchild += 1;
                            aDescarte.add(item);
                            // Objects.equals boxes both longs to Long and compares their values,
                            // so it is true exactly when lchild has reached lChildren.
                            if (Objects.equals(lChildren, lchild)) {
                                Collections.reverse(aDescarte);
                                SessionAdapter sessionAdapter = new SessionAdapter(MenuActivity.this, R.layout.session_details, aDescarte);

                                // The adapter is attached only while the picker is open. Results
                                // that arrive after dismissal are dropped.
                                if (listDialog.isShowing()) {
                                    mLvInventario.setAdapter(sessionAdapter);

                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }
                        }else {

                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(MenuActivity.this, "No hay datos, consultar con el administrador", Toast.LENGTH_SHORT).show();
                        }

                    }

                    // Changes, removals and moves are not handled here. The next head value event
                    // clears the list and replays all children instead.
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

                }

            // If reading the head fails, the bar is hidden and the user is asked to try again.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MenuActivity.this, "No se pudieron leer las sesiones, vuelva a intentarlo", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads inventory session headers from customer/datos/inventario/general/head into
     * aInventario, using the same count-then-attach scheme as DiscardLookUp.
     */
    private void InventoryLookUp() {
        mHead = mDb.getReference().child(sCompany).child("datos/inventario/general/").child("head");
        mHeadListener = mHead.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Reset on every value event, so the count always matches the snapshot that
                // triggered it, and only the new child listener fills the list.
                lChildren = snapshot.getChildrenCount();
                lchild = 0;
                aInventario.clear();
                if (lChildren == 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(MenuActivity.this, "No hay datos, consultar con el administrador", Toast.LENGTH_SHORT).show();
                }
                // Replaces the previous child listener so the cleared list is filled only once per
                // value event.
                if (mSessionListener != null) mHead.removeEventListener(mSessionListener);
                mSessionListener = mHead.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {


                        // Only children with nested values are counted. A leaf child only hides
                        // the bar and shows the empty-data toast.
                        if (snapshot.hasChildren()){
                            InventarioClass item = snapshot.getValue(InventarioClass.class);
                            lchild += 1;
                            aInventario.add(item);
                            // For example, 2 children give lchild 1, then 2. On the second, the
                            // list is reversed and the adapter attached.
                            if (Objects.equals(lChildren, lchild)) {
                                Collections.reverse(aInventario);
                                InventarioAdapter inventarioAdapter = new InventarioAdapter(MenuActivity.this, R.layout.inventario_detalles, aInventario);

                                if (listDialog.isShowing()) {
                                    mLvInventario.setAdapter(inventarioAdapter);

                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                            }
                        }else {
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(MenuActivity.this, "No hay datos, consultar con el administrador", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {



                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                        //Do nothing
                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                        //Do nothing
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        //Do nothing

                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(MenuActivity.this, "No se pudieron leer las sesiones, vuelva a intentarlo", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one InventarioClass from named fields of ds and applies it by sTyp. "A" appends it,
     * "C" replaces every entry with the same ID, and "R" removes the last entry with that ID. It
     * then shows the list when the size equals lChildren. A missing field makes getValue() return
     * null, and toString then throws.
     */
    private void getData(DataSnapshot ds, String sTyp, long lChildren) {
        Integer i, d;
        Integer cont = 0;
        Log.e("TIPO", sTyp);
        for (DataSnapshot dataSnapshot : ds.getChildren()) {

            try {
                cont++;

            } catch (Exception e) {
                e.printStackTrace();


            }
            sApprovedBy = ds.child("ApprovedBy").getValue().toString();
            sCreatedBy = ds.child("CreatedBy").getValue().toString();
            sDateApproved = ds.child("DateApproved").getValue().toString();
            sDateCreated = ds.child("DateCreated").getValue().toString();
            sDescription = ds.child("Description").getValue().toString();
            sID = ds.child("ID").getValue().toString();
            sLastCapture = ds.child("LastCapture").getValue().toString();
            sPeriod = ds.child("Period").getValue().toString();
            sStatus = ds.child("Status").getValue().toString();

        }

        if (sTyp.equals("A")) {

            aInventario.add(new InventarioClass(sApprovedBy, sCreatedBy, sDateApproved, sDateCreated, sDescription, sID, sLastCapture, sPeriod, sStatus));
        } else if (sTyp.equals("C")) {
            i = 0;

            // i is a 1-based position, so set uses i - 1. A match on the first element gives i = 1
            // and index 0. set does not change the size, so the loop can go on.
            for (InventarioClass inve : aInventario) {
                i++;
                if (inve.getID().equals(sID)) {

                    aInventario.set(i - 1, new InventarioClass(sApprovedBy, sCreatedBy, sDateApproved, sDateCreated, sDescription, sID, sLastCapture, sPeriod, sStatus));

                }
            }

        } else if (sTyp.equals("R")) {
            // d keeps the 1-based position of the last match, and 0 means none. The removal runs
            // after the loop, so the list is not shrunk during iteration.
            i = 0;
            d = 0;
            for (InventarioClass inve : aInventario) {
                i++;
                if (inve.getID().equals(sID)) {

                    Log.e("INDEX", String.valueOf(i));
                    d = i;

                }


            }if(d > 0) {

                aInventario.remove(d - 1);
            }

        }
        // The adapter is attached only when the list size matches the expected child count and the
        // picker is open.
        if (aInventario.size() == lChildren) {
            InventarioAdapter inventarioAdapter = new InventarioAdapter(MenuActivity.this, R.layout.inventario_detalles, aInventario);

            if (listDialog.isShowing()) {
                mLvInventario.setAdapter(inventarioAdapter);
                progressBar.setVisibility(View.INVISIBLE);
            }

        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the update check repeats each time the user returns to the
        // menu. The file is fetched in the background and checkNewVer reads it when it arrives,
        // so this thread never waits on the network. The file is expected to hold
        // "<versionCode> <fileName>", e.g. "42 MDCActivos.apk".
        new DownloadTask().execute("https://updates.example/mdc/mdcact.txt");
    }

    /**
     * Splits the fetched text on single spaces. A non-numeric first part, such as the text
     * "Failed", or fewer than two parts throws inside the try and is only logged. For example,
     * installed code 41 and text "42 X" call updateApp("X").
     */
    private void checkNewVer(String result) {
        try {
            // Version code of the running build, set at compile time.
            Integer currentCode = BuildConfig.VERSION_CODE;
            Log.e("BuildConfig", String.valueOf(currentCode));
            Log.e("Contents Of URL", result);
            String[] datos = result.split(" ");
            Integer updateCode = Integer.valueOf(datos[0]);
            String updateName = datos[1];

            // Only a strictly higher remote code triggers an update, and only while no download of
            // it is under way. An equal code does nothing.
            if (currentCode < updateCode && onComplete == null) {
                updateApp(updateName);
                Log.e("Update", "Ejecutandose");
            }

            Log.e("CodeVer", datos[0]);
            Log.e("AppName", datos[1]);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Downloads the named APK into the public Downloads folder under the fixed name
     * MDCActivos.apk. appName only chooses the remote file. A receiver then checks the signature
     * and opens the installer.
     */
    private void updateApp(String appName) {
        builder.detectFileUriExposure();
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        String fileName = "MDCActivos.apk";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);
        final String apkPath = destination;

        //Delete update file if exists
        File file = new File(destination);
        // Removes an earlier copy at the same path before the new download is enqueued.
        if (file.exists())
            file.delete();


        //get url of app on server
        String url = "https://updates.example/mcd/"+appName;

        //set downloadmanager
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Descargando APP de control Activos...");
        request.setTitle(getString(R.string.app_name));

        //set destination
        request.setDestinationUri(uri);

        // get download service and enqueue file
        final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download ID is used later to ask DownloadManager for the file's MIME type.
        final long downloadId = manager.enqueue(request);

        //set BroadcastReceiver to install app when .apk is downloaded
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // The receiver unregisters itself and clears onComplete first. This lets a later
                // checkNewVer start a new download even if this one is rejected.
                unregisterReceiver(this);
                onComplete = null;
                // A file whose signature does not match the installed app is deleted and not
                // offered for install.
                if (!isSignedLikeThisApp(apkPath)) {
                    Log.e("Update", "Firma del APK no coincide");
                    new File(apkPath).delete();
                    return;
                }
                // Opens the installer on the file URI with DownloadManager's MIME type, then
                // closes the menu.
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                install.setDataAndType(uri,
                        manager.getMimeTypeForDownloadedFile(downloadId));
                startActivity(install);

                finish();
            }
        };
        //register receiver for when .apk download is compete
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


    /**
     * Returns true only if the archive parses, has at least one signature, declares this app's
     * package name, and has a signature array equal to the installed one, element by element and
     * in order. If the app's own package is not found, it returns false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still under way and the open picker's session listeners are not followed
        // once this menu is gone.
        if (onComplete != null) unregisterReceiver(onComplete);
        stopListening();
    }

    /**
     * Called when the picker is dismissed and from onDestroy. mHead is null until the first lookup
     * runs. Both listeners are set in the same lookup, so mHead is non-null whenever
     * mSessionListener is. The fields keep their values after removal.
     */
    private void stopListening() {
        if (mHead != null) mHead.removeEventListener(mHeadListener);
        if (mSessionListener != null) mHead.removeEventListener(mSessionListener);
    }

    /**
     * Fetches a URL as text, one character at a time, using the platform default charset. Any
     * exception yields the literal "Failed". The text is handed to checkNewVer on the main thread.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {
                String result = "";
                // Only the first URL passed to execute is fetched.
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);

                // read() returns one char at a time and -1 at end of stream, which ends the loop.
                int data = reader.read();
                while (data != -1) {

                    char current = (char) data;
                    result += current;
                    data = reader.read();
                }
                reader.close();
                urlConnection.disconnect();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return "Failed";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A menu destroyed meanwhile starts no download.
            if (!isDestroyed()) checkNewVer(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the menu.
        moveTaskToBack(true);
    }
}
