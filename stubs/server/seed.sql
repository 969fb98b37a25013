-- Seed data of the backend stand-in (stubs/server): one school, class level 3 (Form 3).
-- Passwords are the stand-in's own test passwords.

-- == accounts ==
INSERT INTO users (id, user_chat_unique_key, surname, firstname, lastname, gender, email, password, status, class_level, class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees, class_level_handling, class_level_name_handling, course_handling, parent_id, last_seen, firebase_token) VALUES
    (1, 1001, 'Otieno', 'Grace', 'Akinyi', 'Female', 'teacher@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher1.png', '0711000001', '-1.2864,36.8172', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'Mathematics', NULL, 'Online', 'token-grace'),
    (2, 1002, 'Wanjiru', 'Amina', 'Njeri', 'Female', 'amina@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student1.png', '0711000002', '-1.2921,36.8219', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', 4, '12 Dec 2026, 08:15 AM', 'token-amina'),
    (3, 1003, 'Kamau', 'Brian', 'Mwangi', 'Male', 'brian@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student2.png', '0711000003', '-1.3032,36.7073', 'Hillside Academy', '2026', 'Term 3', 'notpaid', '', '', '', 4, 'Online', 'token-brian'),
    (4, 1004, 'Wanjiru', 'Joseph', 'Kariuki', 'Male', 'parent@school.example', 'parent123', 'parent', '', '', 'https://school-portal.example/SMS/uploads/parent1.png', '0711000004', '-1.2833,36.8167', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', NULL, '11 Dec 2026, 06:40 PM', 'token-joseph'),
    (5, 1005, 'Mutua', 'Daniel', 'Kioko', 'Male', 'daniel@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher2.png', '0711000005', '-1.2700,36.8000', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'English', NULL, 'Online', 'token-daniel');

INSERT INTO uploads (name, data) VALUES
    ('teacher1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63706afd42126218d530aa61f86a0000d0bbbb10ccca94420000000049454e44ae426082'),
    ('student1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633059114c126218d530aa61f86a0000f7312f10a03805f30000000049454e44ae426082'),
    ('student2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8bd879524c430aa6154c3f0d5000000f7bc10345519d50000000049454e44ae426082'),
    ('parent1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6378e56c4a126218d530aa61f86a0000e7d26210be1783560000000049454e44ae426082'),
    ('teacher2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63e8535945126218d530aa61f86a0000e63c5c10fd057fa30000000049454e44ae426082');

-- == home ==

-- == tasks ==

-- == chats ==

-- == profile ==

-- == courses ==

-- == library ==

-- == attendance ==
INSERT INTO attendance (student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term) VALUES
    (2, 2, 'English', 'true', '14-09-25', '08:00 AM', 'Mutua Daniel Kioko', 'Form 2', '2025/2026', 'Term 3'),
    (2, 3, 'Mathematics', 'true', '12-01-26', '08:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3'),
    (2, 3, 'English', 'false', '12-01-26', '10:00 AM', 'Mutua Daniel Kioko', 'Form 3', '2026/2027', 'Term 3'),
    (3, 3, 'Mathematics', 'false', '12-01-26', '08:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3'),
    (3, 3, 'Biology', 'true', '13-01-26', '09:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3');

INSERT INTO subjects (subject_name) VALUES ('Mathematics'), ('English'), ('Biology'), ('Chemistry');

INSERT INTO character_scores (student_id, title, rating, comment) VALUES
    (2, 'Punctuality', '9/10', 'Always on time for class'),
    (2, 'Teamwork', '8/10', 'Works well with others in group tasks'),
    (3, 'Leadership', '7/10', 'Led the science club this term'),
    (3, 'Discipline', '8/10', 'Follows school rules');

-- == achievements ==
INSERT INTO achievements (owner_id, title, description, image) VALUES
    (2, 'Mathematics Olympiad', 'First place in the county mathematics olympiad', 'https://school-portal.example/SMS/uploads/achievement1.png'),
    (2, 'Debate Club', 'Best speaker at the inter-school debate', 'https://school-portal.example/SMS/uploads/achievement2.png'),
    (2, 'Athletics', 'Second in the 800 m at the school games', 'https://school-portal.example/SMS/uploads/achievement3.png'),
    (3, 'Science Fair', 'Best project: a solar water heater', 'https://school-portal.example/SMS/uploads/achievement2.png'),
    (3, 'Football', 'Captain of the winning school team', 'https://school-portal.example/SMS/uploads/achievement1.png');

INSERT INTO certificates (student_id, title, certificate_url) VALUES
    (2, 'Mathematics Olympiad 2026', 'https://school-portal.example/SMS/uploads/certificate1.pdf'),
    (2, 'Debate Best Speaker', 'https://school-portal.example/SMS/uploads/certificate2.pdf'),
    (3, 'Science Fair Winner', 'https://school-portal.example/SMS/uploads/certificate1.pdf'),
    (3, 'Football Champions', 'https://school-portal.example/SMS/uploads/certificate2.pdf');

INSERT INTO uploads (name, data) VALUES
    ('achievement1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000334944415478da63f84f2260a054c3b3050c68089f064cd5987a1808aa46d3c3408c6a643d235903c9c14a4ec491933468925a01e17a4d570fad518f0000000049454e44ae426082'),
    ('achievement2.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001c4944415478da63f84f2260a0a306bd5a233c6854c3f0d13068121f003712289ff5b54b460000000049454e44ae426082'),
    ('achievement3.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000003f4944415478da63f84f2260182a1a8e69680011cd344054e3d2c3804735563d9469c0548da987020db854a3e961204635b21eb23410a31aae878178d5100400f6323ee3f23b25f20000000049454e44ae426082'),
    ('certificate1.pdf', X'255044462d312e310a312030206f626a3c3c2f547970652f436174616c6f672f50616765732032203020523e3e656e646f626a0a322030206f626a3c3c2f547970652f50616765732f4b6964735b33203020525d2f436f756e7420313e3e656e646f626a0a332030206f626a3c3c2f547970652f506167652f506172656e742032203020522f4d65646961426f785b30203020333030203230305d3e3e656e646f626a0a747261696c65723c3c2f526f6f742031203020523e3e0a2525454f460a'),
    ('certificate2.pdf', X'255044462d312e310a312030206f626a3c3c2f547970652f436174616c6f672f50616765732032203020523e3e656e646f626a0a322030206f626a3c3c2f547970652f50616765732f4b6964735b33203020525d2f436f756e7420313e3e656e646f626a0a332030206f626a3c3c2f547970652f506167652f506172656e742032203020522f4d65646961426f785b30203020343030203330305d3e3e656e646f626a0a747261696c65723c3c2f526f6f742031203020523e3e0a2525454f460a');


-- == report cards ==

-- == fees ==
INSERT INTO fees (title, amount, currency_symbol, penalty_fee, class_level, fee_method, due_date, interval_of_recurrence) VALUES
    ('Tuition', 15000, 'KSh ', 500, '3', 'recurring', '30 Sep 2026', 'Termly'),
    ('Examination fee', 2000, 'KSh ', 200, '3', 'onetime', '15 Oct 2026', ''),
    ('Library fee', 500, 'KSh ', 0, '', 'onetime', '15 Oct 2026', ''),
    ('Form 4 trip', 3000, 'KSh ', 0, '4', 'onetime', '01 Nov 2026', '');

INSERT INTO fee_payments (fee_id, student_id, amount_paid, method_of_payment, date_paid) VALUES
    (1, 2, 15000, 'Bank transfer', '2026-09-02'),
    (2, 2, 2000, 'Card', '2026-09-02'),
    (3, 2, 500, 'Card', '2026-09-02'),
    (1, 3, 5000, 'Bank transfer', '2026-09-05');


-- == events ==
