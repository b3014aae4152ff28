package rowe.common_components.interfaces.params;

/**
 * A form widget named <section>_<param> that shows and edits that parameter.
 */
public interface ParameterInterface {
    void setParam(Param param);
}
