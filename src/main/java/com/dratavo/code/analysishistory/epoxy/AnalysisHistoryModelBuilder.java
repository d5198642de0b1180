/*
 * Declares the chained setters for one Epoxy list item of analysis history, shown here as
 * implemented by AnalysisHistoryModel_. Each setter returns the builder so calls can chain inside
 * an EpoxyController, and each data or listener setter calls onMutation before storing its value.
 */
package com.dratavo.code.analysishistory.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.dratavo.code.database.relations.AnalysisBatchData;

/**
 * A builder interface to ease in generating a {@link com.airbnb.epoxy.EpoxyController}
 */
public interface AnalysisHistoryModelBuilder {
  /** Set this ID on the model */
  AnalysisHistoryModelBuilder id(long id);

  /** Set these IDs on the model */
  AnalysisHistoryModelBuilder id(long id1, long id2);

  /** Set this ID on the model */
  AnalysisHistoryModelBuilder id(CharSequence key);

  /** Set this ID on the model */
  AnalysisHistoryModelBuilder id(CharSequence key, long id);

  /** Set this ID on the model */
  AnalysisHistoryModelBuilder id(CharSequence key, CharSequence... otherKeys);

  /** Set these IDs on the model */
  AnalysisHistoryModelBuilder id(Number... ids);

  /**
   * When not set, getDefaultLayout in the implementation supplies analysis_history_item.
   */
  AnalysisHistoryModelBuilder layout(int layoutRes);

  AnalysisHistoryModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * The batch data is the only property that equals and hashCode compare by value, so changing it
   * makes the model count as changed.
   */
  AnalysisHistoryModelBuilder analysisBatchData(AnalysisBatchData analysisBatchData);

  /**
   * A non-null listener is wrapped in WrappedEpoxyModelClickListener; null clears the listener.
   */
  AnalysisHistoryModelBuilder selectListener(OnModelClickListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> selectListener);

  /**
   * Stored as given. Equals checks only whether a listener is set, so replacing one non-null
   * listener with another is not a change.
   */
  AnalysisHistoryModelBuilder selectListener(View.OnClickListener selectListener);

  AnalysisHistoryModelBuilder editListener(OnModelClickListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> editListener);

  AnalysisHistoryModelBuilder editListener(View.OnClickListener editListener);

  AnalysisHistoryModelBuilder deleteListener(OnModelClickListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> deleteListener);

  AnalysisHistoryModelBuilder deleteListener(View.OnClickListener deleteListener);

  /**
   * Runs after binding, before the check that the model did not change during bind.
   */
  AnalysisHistoryModelBuilder onBind(OnModelBoundListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener);

  AnalysisHistoryModelBuilder onUnbind(OnModelUnboundListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener);

  /**
   * The listener runs before the superclass handler.
   */
  AnalysisHistoryModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener);

  AnalysisHistoryModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener);
}
