package SylaVik;

import java.util.List;

/** A data provider that ProviderRegistry holds: it gives the _query keys of a statement's data script. */
abstract class Provider {
	/** Gives the request of a statement when its keys are first read. */
	interface RequestSource {
		DataRequest getRequest() throws Exception;
	}

	/** The builder of the provider's _query keys; the base keys by default. */
	public QueryBuilderBase createQueryBuilder() {
		return new QueryBuilderBase() {
		};
	}

	/** A _query item whose builder keys are computed, from the request, when first read. */
	public JsonRecord createQuery(final RequestSource source) {
		final QueryBuilderBase builder = createQueryBuilder();
		final List<String> keys = builder.getSupportedKeys();
		return new JsonRecord("_query") {
			private DataRequest request;

			public String getValue(String name) {
				if (!contains(name) && containsKey(keys, name)) {
					try {
						if (request == null) request = source.getRequest();
					} catch (ConnectorException e) {
						throw e;
					} catch (Exception e) {
						throw new RsbException("QueryException", StringUtil.getMessage(e), e);
					}
					setValue(name, builder.getValue(name, request));
				}
				return super.getValue(name);
			}
		};
	}

	private static boolean containsKey(List<String> keys, String name) {
		for (String key : keys) {
			if (key.equalsIgnoreCase(name)) return true;
		}
		return false;
	}
}
