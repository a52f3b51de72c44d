/*
 * Resolves one service by asking for its SRV and TXT records and, when a hostname is set, its A
 * and AAAA records, until the service info is announced. The constructor registers the info as a
 * cache listener and replays matching unexpired cached records into it. cancel removes that
 * listener unless the info is persistent. addQuestions and addAnswers each grow the DnsOutgoing
 * message they are given and return it.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

/**
 * Resolve a ServiceInfo by asking for the associated service records.
 */
public class ServiceInfoResolver extends Resolver {
	public final ServiceInfo info;

	public ServiceInfoResolver(DnsCache cache, ServiceInfo info) {
		super(cache);
		this.info = info;
		info.state.cache = this.cache;
		DnsCache dns = this.cache;
		// This ANY-type question is used only to filter the cached records below.
		DnsRecord question = DnsRecords.create(info.getQualifiedName(), DnsType.TYPE_ANY, DnsClass.CLASS_IN, false);
		long now = System.currentTimeMillis();
		dns.listeners.add(info);
		// Hand already cached, unexpired records that answer the question to the service info
		for (DnsRecord record : dns.recordCache.getAllByName(question.getName().toLowerCase())) {
			// Null entries are skipped. The lookup uses the lower-cased name, but the final equals
			// compares the question's name as given, so case must match exactly as well.
			boolean matches = record != null && record.getRecordClass() == question.getRecordClass()
					&& question.isSameType(record) && question.getName().equals(record.getName());
			if (matches && !record.isExpired(now)) {
				info.onRecord(dns.recordCache, now, record);
			}
		}
	}

	@Override
	public String describe() {
		StringBuilder builder = MessageBuilder.start("ServiceInfoResolver(");
		return MessageBuilder.finish(builder, this.cache != null ? this.cache.label : "", ")");
	}

	@Override
	public DnsOutgoing addQuestions(DnsOutgoing out) throws IOException {
		// Once the info is announced, the message is returned unchanged.
		if (!this.info.isAnnounced()) {
			DnsRecord srv = DnsRecords.create(this.info.getQualifiedName(), DnsType.TYPE_SRV, DnsClass.CLASS_IN, false);
			out = addQuestion(out, srv);
			DnsRecord txt = DnsRecords.create(this.info.getQualifiedName(), DnsType.TYPE_TXT, DnsClass.CLASS_IN, false);
			out = addQuestion(out, txt);
			// An empty hostname leaves out the A and AAAA questions.
			if (this.info.getHostname().length() > 0) {
				DnsRecord address4 = DnsRecords.create(this.info.getHostname(), DnsType.TYPE_A, DnsClass.CLASS_IN, false);
				out = addQuestion(out, address4);
				DnsRecord address6 = DnsRecords.create(this.info.getHostname(), DnsType.TYPE_AAAA, DnsClass.CLASS_IN, false);
				out = addQuestion(out, address6);
			}
		}

		return out;
	}

	@Override
	public boolean cancel() {
		boolean result = super.cancel();
		// A persistent info stays registered as a listener after the resolver is cancelled.
		if (!this.info.persistent) {
			this.cache.listeners.remove(this.info);
		}

		return result;
	}

	@Override
	public DnsOutgoing addAnswers(DnsOutgoing out) throws IOException {
		if (!this.info.isAnnounced()) {
			long now = System.currentTimeMillis();
			// Attaches the cached SRV and TXT entries, then every cached A and AAAA entry for the
			// hostname, all stamped with the same current time.
			DnsRecordEntry srv = (DnsRecordEntry)this.cache.recordCache.get(this.info.getQualifiedName(), DnsType.TYPE_SRV, DnsClass.CLASS_IN);
			out = addAnswer(out, srv, now);
			DnsRecordEntry txt = (DnsRecordEntry)this.cache.recordCache.get(this.info.getQualifiedName(), DnsType.TYPE_TXT, DnsClass.CLASS_IN);
			out = addAnswer(out, txt, now);
			if (this.info.getHostname().length() > 0) {
				Iterator iterator = this.cache.recordCache.getAll(this.info.getHostname(), DnsType.TYPE_A, DnsClass.CLASS_IN).iterator();

				DnsRecordEntry address4;
				DnsRecordEntry address6;
				while(iterator.hasNext()) {
					address4 = (DnsRecordEntry)iterator.next();
					out = addAnswer(out, address4, now);
				}

				iterator = this.cache.recordCache.getAll(this.info.getHostname(), DnsType.TYPE_AAAA, DnsClass.CLASS_IN).iterator();

				while(iterator.hasNext()) {
					address6 = (DnsRecordEntry)iterator.next();
					out = addAnswer(out, address6, now);
				}
			}
		}

		return out;
	}

	@Override
	public String describeQuery() {
		StringBuilder builder = MessageBuilder.start("querying service info: ")
				.append(this.info != null ? this.info.getQualifiedName():"null");
		return builder.toString();
	}

}
