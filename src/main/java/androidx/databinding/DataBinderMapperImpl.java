/*
 * Registers the app package's generated mapper with the merged mapper, so DataBindingUtil lookups
 * for this app's layouts reach it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name: the app's own, which brings in the data-binding
 * adapters' mapper as its dependency.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.garnotra.ec.pluseoliveyoung.DataBinderMapperImpl());
  }
}
