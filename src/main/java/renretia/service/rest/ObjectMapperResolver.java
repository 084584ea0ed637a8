package renretia.service.rest;

import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import renretia.model.Key;

/**
 * The JSON mapper of the web services: it reads a field marked with {@link Key} from the JSON
 * field that the key names, and honours the Jackson and JAXB annotations.
 */
@Provider
public class ObjectMapperResolver implements ContextResolver<ObjectMapper> {

    private final ObjectMapper mapper = new ObjectMapper();

    public ObjectMapperResolver() {
        AnnotationIntrospector keys = new JacksonAnnotationIntrospector() {
            @Override
            public PropertyName findNameForDeserialization(Annotated annotated) {
                Key key = annotated.getAnnotation(Key.class);
                return key == null ? super.findNameForDeserialization(annotated) : PropertyName.construct(key.value());
            }
        };
        mapper.setAnnotationIntrospector(AnnotationIntrospector.pair(keys, new JaxbAnnotationIntrospector(mapper.getTypeFactory())));
    }

    @Override
    public ObjectMapper getContext(Class<?> type) {
        return mapper;
    }

}
