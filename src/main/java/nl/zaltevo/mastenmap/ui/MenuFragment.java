/*
 * Main menu fragment that inflates three buttons and, from onStart on, handles their clicks
 * itself. Each click becomes a target activity class plus a Bundle carrying an INSTRUCTION value.
 * The host receives these through the CallBack it registers with setCallBack. onDetach drops that
 * reference, so the host must register again after re-attaching, or clicks are ignored.
 */
package nl.zaltevo.mastenmap.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import nl.zaltevo.mastenmap.R;

public class MenuFragment extends Fragment implements View.OnClickListener{
    private View mView;
    private Button    mBtnStart;
    private Button    mBtnFotos;
    private Button    mBtnInfo;
    /**
     * Null until setCallBack is called, and null again after onDetach.
     */
    private CallBack callBack;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDetach(){
        super.onDetach();
        this.callBack=null;
    }
             
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                
        View contentView = inflater.inflate(R.layout.main_menu, container, false);
        mView = contentView;
                
        mBtnStart = (Button)mView.findViewById(R.id.btnMainMap);
        mBtnFotos = (Button)mView.findViewById(R.id.btnFotos);
        mBtnInfo = (Button)mView.findViewById(R.id.btnInfo);
        
        return mView;
        
    }
    
    public interface CallBack {
        void onButtonPressed(Class<?> activity,Bundle extras);
    }
    
    public void setCallBack(CallBack cb) {
        callBack=cb;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The buttons come from onCreateView, which the fragment lifecycle runs before onStart.
        mBtnStart.setOnClickListener(this);
        mBtnFotos.setOnClickListener(this);
        mBtnInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle extras = new Bundle();
        Class<?>  classToCall=null;
    
        // The instruction is GOTO_NETHERLANDS for the map and 0 otherwise. It is put even for an
        // unknown view id.
        int instruct=0;
        switch (v.getId()) {
            case R.id.btnMainMap:
                instruct = MastenMarkerMapActivity.GOTO_NETHERLANDS;
                classToCall=MastenMarkerMapActivity.class;

                break;
                
            case R.id.btnFotos:
                classToCall=GalleryActivity.class;
                break;
                
            case R.id.btnInfo:
                classToCall=InfoContentActivity.class;
                break;
            
            default:
                break;
        }
        extras.putInt(MastenMarkerMapActivity.INSTRUCTION, instruct);
        
        // Nothing happens for an unknown id, since classToCall stays null, or when no callback is
        // registered. For the photo button, the host receives GalleryActivity with INSTRUCTION 0.
        if (this.callBack!=null && classToCall!=null) callBack.onButtonPressed(classToCall, extras);
        
    }
}
