// Stands in for AndroidX data binding's runtime (androidx.databinding:databinding-runtime), which no registry serves.
package androidx.databinding;

/**
 * The app-wide mapper that the data binding build generates: the app module's own mapper, which
 * brings its library dependencies along.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.evrizo.mobile.android.LayoutBinderMapper());
    }
}
