package nl.zaltevo.mastenmap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.communication.ConnectToServer;
import nl.zaltevo.mastenmap.model.DataWrappers;
import nl.zaltevo.mastenmap.model.GridImageItem;
import nl.zaltevo.mastenmap.model.MastMarkers;
import nl.zaltevo.mastenmap.util.Camera;

/**
 * A mast's details: its id, distance, the server's info text, the photos near it and a camera
 * button.
 */
public class DetailsContentFragment extends Fragment implements ConnectToServer.Listener {
    private TextView mTitle;
    private TextView mDistance;
    private TextView mInfo;
    private LazyImageAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details_content, container, false);
        mTitle = (TextView) view.findViewById(R.id.details_title);
        mDistance = (TextView) view.findViewById(R.id.details_distance);
        mInfo = (TextView) view.findViewById(R.id.details_info);
        mAdapter = new LazyImageAdapter(getActivity().getApplicationContext(), R.layout.grid_item);
        ((GridView) view.findViewById(R.id.details_photos)).setAdapter(mAdapter);
        view.findViewById(R.id.details_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = Camera.initCamera(getActivity().getApplicationContext());
                    getActivity().startActivityForResult(intent, 11);
                } catch (Exception e) {
                    Toast.makeText(getActivity().getApplicationContext(), "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        setImagesAndText(getArguments());
        return view;
    }

    /**
     * Shows the mast of these extras: "tag", "distance", "image_list" and "image".
     */
    public void setImagesAndText(Bundle extras) {
        // Kept as the arguments too, so that the fragment restored after a rotation shows this mast.
        getArguments().putAll(extras);
        String tag = extras.getString("tag");
        mTitle.setText(tag);
        mDistance.setText(getString(R.string.distance, (int) extras.getFloat("distance")));
        mInfo.setText("");
        new ConnectToServer(this).executeToGetInfo(tag);

        mAdapter.clear();
        DataWrappers.ImageListWrapper wrap = (DataWrappers.ImageListWrapper) extras.getSerializable("image_list");
        if (wrap != null && wrap.result != null) {
            for (GridImageItem item : wrap.result) {
                mAdapter.add(item);
            }
        }
        GridImageItem image = (GridImageItem) extras.getSerializable("image");
        if (image != null) {
            mAdapter.add(image);
        }
    }

    @Override
    public void onResult(MastMarkers result) {
    }

    @Override
    public void onResult(String title, String details) {
        mInfo.setText(details);
    }

    @Override
    public void onFailed() {
        mInfo.setText(R.string.no_result);
    }
}
