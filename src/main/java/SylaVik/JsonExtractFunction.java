package SylaVik;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import java.util.List;
import java.util.Map;

/** JSON_EXTRACT(json, path): the value at the JSON path ($.a.b[0]; a leading $. may be left out), objects and arrays as JSON; NULL when absent. */
public class JsonExtractFunction extends BaseFunction implements Described {
  @Override
  public String evaluate(String[] args) throws RsbException {
    return text(args, 2, 2, a -> {
      Object v;
      try {
        v = JsonPath.read(a[0], a[1].startsWith("$") ? a[1] : "$." + a[1]);
      } catch (PathNotFoundException e) {
        return null;
      } catch (RuntimeException e) {
        throw error("Cannot read the JSON value: {0}", StringUtil.getMessage(e));
      }
      return v == null ? null : v instanceof Map || v instanceof List ? Configuration.defaultConfiguration().jsonProvider().toJson(v) : v.toString();
    });
  }
}
