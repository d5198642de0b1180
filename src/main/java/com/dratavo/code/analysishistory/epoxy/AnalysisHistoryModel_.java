package com.dratavo.code.analysishistory.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.dratavo.code.R;
import com.dratavo.code.database.relations.AnalysisBatchData;

/**
 * Generated file. Do not edit directly
 */
public class AnalysisHistoryModel_ extends AnalysisHistoryModel implements GeneratedModel<AnalysisHistoryModel.Holder>, AnalysisHistoryModelBuilder {
  private OnModelBoundListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final AnalysisHistoryModel.Holder object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final AnalysisHistoryModel.Holder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public AnalysisHistoryModel_ onBind(
      OnModelBoundListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(AnalysisHistoryModel.Holder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public AnalysisHistoryModel_ onUnbind(
      OnModelUnboundListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final AnalysisHistoryModel.Holder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public AnalysisHistoryModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final AnalysisHistoryModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public AnalysisHistoryModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public AnalysisHistoryModel_ analysisBatchData(AnalysisBatchData analysisBatchData) {
    onMutation();
    super.setAnalysisBatchData(analysisBatchData);
    return this;
  }

  public AnalysisBatchData analysisBatchData() {
    return super.getAnalysisBatchData();
  }

  @Override
  public AnalysisHistoryModel_ selectListener(
      OnModelClickListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> selectListener) {
    onMutation();
    if (selectListener == null) {
      super.setSelectListener(null);
    } else {
      super.setSelectListener(new WrappedEpoxyModelClickListener<>(selectListener));
    }
    return this;
  }

  @Override
  public AnalysisHistoryModel_ selectListener(View.OnClickListener selectListener) {
    onMutation();
    super.setSelectListener(selectListener);
    return this;
  }

  public View.OnClickListener selectListener() {
    return super.getSelectListener();
  }

  @Override
  public AnalysisHistoryModel_ editListener(
      OnModelClickListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> editListener) {
    onMutation();
    if (editListener == null) {
      super.setEditListener(null);
    } else {
      super.setEditListener(new WrappedEpoxyModelClickListener<>(editListener));
    }
    return this;
  }

  @Override
  public AnalysisHistoryModel_ editListener(View.OnClickListener editListener) {
    onMutation();
    super.setEditListener(editListener);
    return this;
  }

  public View.OnClickListener editListener() {
    return super.getEditListener();
  }

  @Override
  public AnalysisHistoryModel_ deleteListener(
      OnModelClickListener<AnalysisHistoryModel_, AnalysisHistoryModel.Holder> deleteListener) {
    onMutation();
    if (deleteListener == null) {
      super.setDeleteListener(null);
    } else {
      super.setDeleteListener(new WrappedEpoxyModelClickListener<>(deleteListener));
    }
    return this;
  }

  @Override
  public AnalysisHistoryModel_ deleteListener(View.OnClickListener deleteListener) {
    onMutation();
    super.setDeleteListener(deleteListener);
    return this;
  }

  public View.OnClickListener deleteListener() {
    return super.getDeleteListener();
  }

  @Override
  public AnalysisHistoryModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public AnalysisHistoryModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  /**
   * Make this model visibile. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public AnalysisHistoryModel_ show() {
    super.show();
    return this;
  }

  /**
   * If not hidden this does nothing, otherwise the model becomes visibile. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public AnalysisHistoryModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  /**
   * Make the model not visible. Calling this will require the models controller be an AsyncEpoxyController.
   * This will cause an async (unless it is called outside of onBind) change to the model.
   */
  @Override
  public AnalysisHistoryModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected AnalysisHistoryModel.Holder createNewHolder() {
    return new AnalysisHistoryModel.Holder();
  }

  @Override
  public AnalysisHistoryModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setAnalysisBatchData(null);
    super.setSelectListener(null);
    super.setEditListener(null);
    super.setDeleteListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AnalysisHistoryModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AnalysisHistoryModel_ that = (AnalysisHistoryModel_) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (getAnalysisBatchData() != null ? !getAnalysisBatchData().equals(that.getAnalysisBatchData()) : that.getAnalysisBatchData() != null) {
      return false;
    }
    if ((getSelectListener() == null) != (that.getSelectListener() == null)) {
      return false;
    }
    if ((getEditListener() == null) != (that.getEditListener() == null)) {
      return false;
    }
    if ((getDeleteListener() == null) != (that.getDeleteListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getAnalysisBatchData() != null ? getAnalysisBatchData().hashCode() : 0);
    result = 31 * result + (getSelectListener() != null ? 1 : 0);
    result = 31 * result + (getEditListener() != null ? 1 : 0);
    result = 31 * result + (getDeleteListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AnalysisHistoryModel_{"
        + "analysisBatchData=" + getAnalysisBatchData()
        + ", selectListener=" + getSelectListener()
        + ", editListener=" + getEditListener()
        + ", deleteListener=" + getDeleteListener()
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.analysis_history_item;
  }
}
