/*
 * Holds a list of markers together with an optional per-type count map keyed by
 * MarkersRequest.Type; either may be null, depending on the constructor used.
 */
package nl.zaltevo.mastenmap.model;

import java.util.List;
import java.util.Map;

import nl.zaltevo.mastenmap.communication.MarkersRequest;

public class MastMarkers {
	
	public MastMarkers() {}
	public MastMarkers(List<MastMarker> markers) {
		mMarkers = markers;
	}
	public MastMarkers(List<MastMarker> markers, Map<MarkersRequest.Type, Integer> aantallen) {
		mMarkers = markers;
		mAantallen = aantallen;
	}
	
	/**
	 * Returns 0 when no count map was given or when it has no entry for t.
	 */
	public int getAantalofType(MarkersRequest.Type t) {
		int aantal = 0;
		if(mAantallen != null && mAantallen.containsKey(t)) {
			aantal = mAantallen.get(t);
		}
		return aantal;
	}
	public List<MastMarker> getMarkers() { return mMarkers; }
	
	public Map<MarkersRequest.Type, Integer> getAantallen() {
		return mAantallen; 
	}
	
	private List<MastMarker> mMarkers;
	private Map<MarkersRequest.Type, Integer> mAantallen;
}
